/*
 * Pushes receipt bills from the context's business bills with the pushandsaverec operation and
 * drives them through to receivingrec via doRecive. The option is marked with innerautopushflag
 * and from_settle_release. The response reports ifm_transhandlebill as the transaction entity.
 */
package kd.tmc.cim.mservice.consistency.service;

import java.io.Serializable;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public class ReleaseBillPushRecService extends AbstractCimConsistencyService implements Serializable {
    private static Log logger = LogFactory.getLog(ReleaseBillPushRecService.class);

    public ReleaseBillPushRecService() {
    }

    public void doExecute(CommonParam commonParam, Object lastReturn) {
        logger.info("解活单下推收款单和付款交易处理最终一致性服务类：参数{}", SerializationUtils.toJsonString(commonParam));
        RecPayConsistencyCtx ctx = (RecPayConsistencyCtx)commonParam.get("RecPayConsistencyCtx");
        // A fresh option is built on each call because doRecive adds the WF variable to it after
        // the push.
        OperateOption option = OperateOption.create();
        option.setVariableValue("innerautopushflag", "true");
        option.setVariableValue("from_settle_release", "true");
        this.doRecive(ctx, option, "pushandsaverec");
        logger.info("解活单下推收款单成功。");
    }

    public String getTransBillEntity() {
        return "ifm_transhandlebill";
    }
}
