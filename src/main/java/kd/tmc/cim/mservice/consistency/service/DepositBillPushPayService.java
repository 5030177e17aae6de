/*
 * Pushes payment bills from the context's business bills and drives them to paid through doPay.
 * The push uses pushandsavepaybill with the innerautopushflag and isLock variables set. The
 * response reports ifm_transhandlebill as the transaction entity.
 */
package kd.tmc.cim.mservice.consistency.service;

import java.io.Serializable;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public class DepositBillPushPayService extends AbstractCimConsistencyService implements Serializable {
    private static Log logger = LogFactory.getLog(DepositBillPushPayService.class);

    public DepositBillPushPayService() {
    }

    public void doExecute(CommonParam commonParam, Object lastReturn) {
        logger.info("存款单下推付款单和付款交易处理最终一致性服务类：参数{}", SerializationUtils.toJsonString(commonParam));
        RecPayConsistencyCtx ctx = (RecPayConsistencyCtx)commonParam.get("RecPayConsistencyCtx");
        // A new option is built on every call, so the variables set here and the WF variable added
        // later in doPay do not carry over between executions.
        OperateOption option = OperateOption.create();
        option.setVariableValue("innerautopushflag", "true");
        option.setVariableValue("isLock", "true");
        this.doPay(ctx, option, "pushandsavepaybill");
        logger.info("存款单下推付款单成功。");
    }

    public String getTransBillEntity() {
        return "ifm_transhandlebill";
    }
}
