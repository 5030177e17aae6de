/*
 * Pushes receipt bills from the context's business bills with the push2rec operation and runs them
 * to receivingrec through doRecive. The option carries the same innerautopushflag and
 * from_settle_release variables as the pushandsaverec variant, and the response reports
 * ifm_rectransbill as the transaction entity.
 */
package kd.tmc.cim.mservice.consistency.service;

import java.io.Serializable;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public class RenevueBillPushRecService extends AbstractCimConsistencyService implements Serializable {
    private static Log logger = LogFactory.getLog(RenevueBillPushRecService.class);

    public RenevueBillPushRecService() {
    }

    public void doExecute(CommonParam commonParam, Object lastReturn) {
        logger.info("收益单下推收款单和收款交易处理最终一致性服务类：参数{}", SerializationUtils.toJsonString(commonParam));
        RecPayConsistencyCtx ctx = (RecPayConsistencyCtx)commonParam.get("RecPayConsistencyCtx");
        // A new option is built per call; doRecive later sets WF on this same object for the
        // follow-up operations.
        OperateOption option = OperateOption.create();
        option.setVariableValue("innerautopushflag", "true");
        option.setVariableValue("from_settle_release", "true");
        this.doRecive(ctx, option, "push2rec");
        logger.info("收益单下推收款单成功。");
    }

    public String getTransBillEntity() {
        return "ifm_rectransbill";
    }
}
