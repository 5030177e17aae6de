/*
 * Runs one step of an eventual-consistency distributed transaction that turns business bills into
 * receipt or payment bills and drives those bills to their final operation. execute restores the
 * calling user when the request has none, delegates to the subclass's doExecute, and then fills a
 * shared response with the business ids, transaction entity, business type and trace id.
 * Subclasses call doRecive or doPay. These push any missing target bills from the source entity,
 * query them again, and run each bill through the remaining submit, audit and final steps
 * according to its status. Failures on single bills are collected and raised together at the end,
 * so one failing bill does not stop the others.
 */
package kd.tmc.cim.mservice.consistency.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;

public abstract class AbstractCimConsistencyService extends EventualConsistencyService {
    private static final Log logger = LogFactory.getLog(AbstractCimConsistencyService.class);
    /**
     * A single response object per service instance; each successful execute writes the same four
     * keys into it again and returns it.
     */
    private CommonDtxResponse response = new CommonDtxResponse();

    public AbstractCimConsistencyService() {
    }

    /**
     * param must be a CommonParam holding a RecPayConsistencyCtx under the key
     * "RecPayConsistencyCtx". Any exception is logged with the business type and trace id and then
     * rethrown unchanged, so the transaction framework still sees the failure and the response is
     * not filled.
     */
    public DtxResponse execute(Object param, Object lastReturn) {
        CommonParam commonParam = (CommonParam)param;

        try {
            this.setCurrentUser(commonParam);
            this.doExecute(commonParam, lastReturn);
            this.setResponse(commonParam);
        } catch (Exception e) {
            String businessType = ((RecPayConsistencyCtx)commonParam.get("RecPayConsistencyCtx")).getBusinessType();
            logger.error("场景：{}，执行分布式事务失败，错误详情：{}，traceid：{}", businessType, e.getMessage(), RequestContext.get().getTraceId());
            throw e;
        }

        return this.response;
    }

    /**
     * The default is an empty entity name; subclasses override it to name the entity reported
     * under "transBillEntity" in the response.
     */
    public String getTransBillEntity() {
        return "";
    }

    private void setCurrentUser(CommonParam commonParam) {
        long currUserId = RequestContext.get().getCurrUserId();
        Object currentUser = commonParam.get("currUserId");
        // The user is replaced only when the request has no valid user id (zero or negative) and
        // the parameter carries a non-empty "currUserId", so an already logged-in user is never
        // overwritten.
        if (currUserId <= 0L && EmptyUtil.isNoEmpty(currentUser)) {
            RequestContext.get().setUserId(currentUser.toString());
            logger.info("设置当前登录人{}。", currentUser);
        }

    }

    private void setResponse(CommonParam commonParam) {
        RecPayConsistencyCtx info = (RecPayConsistencyCtx)commonParam.get("RecPayConsistencyCtx");
        // Business ids are stored as a JSON string rather than as a list.
        this.response.put("businessIdStr", SerializationUtils.toJsonString(info.getBusinessIds()));
        this.response.put("transBillEntity", this.getTransBillEntity());
        this.response.put("businessType", info.getBusinessType());
        this.response.put("traceId", RequestContext.get().getTraceId());
    }

    /**
     * Matches cas_recbill.sourcebillid against the context's business ids to find source bills
     * that already have a receipt bill, and pushes only the rest with pushRecBillOpKey on the
     * business entity. For example, ids {1, 2, 3} with receipts already existing for 1 and 3 leave
     * {2}, so only bill 2 is pushed.
     */
    protected void doRecive(RecPayConsistencyCtx ctx, OperateOption option, String pushRecBillOpKey) {
        // Copied into a HashSet so that removeAll does not change the context's own list and so
        // that duplicate ids collapse.
        Set<Object> businessIds = new HashSet(ctx.getBusinessIds());
        QFilter qFilter = new QFilter("sourcebillid", "in", businessIds);
        DynamicObjectCollection recBills = QueryServiceHelper.query("cas_recbill", "id,billstatus,sourcebillid", qFilter.toArray());
        Set<Long> sourceBillIdSet = recBills.stream().map((bill) -> bill.getLong("sourcebillid")).collect(Collectors.toSet());
        businessIds.removeAll(sourceBillIdSet);
        if (!businessIds.isEmpty()) {
            TmcOperateServiceHelper.execOperate(pushRecBillOpKey, ctx.getBizEntityName(), businessIds.toArray(), option, true);
            // After a push, recBills is replaced by the receipts of all the context's ids in status
            // A, B or C only, so unfinished receipts found in the first query are still processed.
            // When nothing is pushed, every receipt from the first query is processed.
            qFilter = (new QFilter("sourcebillid", "in", ctx.getBusinessIds())).and("billstatus", "in", Arrays.asList("A", "B", "C"));
            recBills = QueryServiceHelper.query("cas_recbill", "id,billstatus,sourcebillid", qFilter.toArray());
        }

        // Set only after the push, so the push itself runs without the WF variable while every
        // later operation on the receipts sees it.
        option.setVariableValue("WF", "TRUE");
        StringBuilder builder = new StringBuilder();

        for (DynamicObject recBill : recBills) {
            List<String> operateKeys = null;
            long recBillId = recBill.getLong("id");
            long sourcebillid = recBill.getLong("sourcebillid");

            // The status decides the remaining chain. A runs submit, audit and receivingrec; B
            // skips submit; C runs only receivingrec; any other status runs nothing.
            switch (recBill.getString("billstatus")) {
                case "A":
                    operateKeys = Arrays.asList("submit", "audit", "receivingrec");
                    break;
                case "B":
                    operateKeys = Arrays.asList("audit", "receivingrec");
                    break;
                case "C":
                    operateKeys = Collections.singletonList("receivingrec");
                    break;
                default:
                    operateKeys = Collections.emptyList();
            }

            // Operations run in list order, so when one fails the later ones for that bill are
            // skipped. The error, with its source and receipt ids, is recorded and the loop moves
            // on to the next bill.
            try {
                for (String operateKey : operateKeys) {
                    TmcOperateServiceHelper.execOperate(operateKey, "cas_recbill", new Object[]{recBillId}, option, true);
                }
            } catch (Exception e) {
                String error = String.format("receivingrec recbill error, sourcebillid: %d, recBillId: %d, error: %s", sourcebillid, recBillId, e.getMessage());
                builder.append(error).append("\n");
                logger.error(error, e);
            }
        }

        // After all bills have been tried, one KDBizException carrying every error, one per line,
        // fails the step as a whole.
        if (builder.length() > 0) {
            throw new KDBizException(builder.toString());
        }
    }

    /**
     * Mirrors doRecive for cas_paybill. Here the source id lives on entry rows
     * (entry.e_sourcebillid), so the query returns one row per entry and the same pay bill can
     * appear several times.
     */
    protected void doPay(RecPayConsistencyCtx ctx, OperateOption option, String pushPayBillOpKey) {
        Set<Object> businessIds = new HashSet(ctx.getBusinessIds());
        QFilter qFilter = new QFilter("entry.e_sourcebillid", "in", businessIds);
        DynamicObjectCollection payBills = QueryServiceHelper.query("cas_paybill", "id,billstatus,entry.e_sourcebillid", qFilter.toArray());
        Set<Long> sourceBillIdSet = payBills.stream().map((bill) -> bill.getLong("entry.e_sourcebillid")).collect(Collectors.toSet());
        businessIds.removeAll(sourceBillIdSet);
        if (!businessIds.isEmpty()) {
            TmcOperateServiceHelper.execOperate(pushPayBillOpKey, ctx.getBizEntityName(), businessIds.toArray(), option, true);
            qFilter = (new QFilter("entry.e_sourcebillid", "in", ctx.getBusinessIds())).and("billstatus", "in", Arrays.asList("A", "B", "C"));
            payBills = QueryServiceHelper.query("cas_paybill", "id,billstatus,entry.e_sourcebillid", qFilter.toArray());
        }

        option.setVariableValue("WF", "TRUE");
        StringBuilder builder = new StringBuilder();
        // Holds the pay bill ids already handled, so that the repeated entry rows of one bill
        // trigger its operations only once.
        Set<Long> payBillIds = new HashSet(payBills.size());
        for (DynamicObject payBill : payBills) {
            List<String> operateKeys = null;
            long payBillId = payBill.getLong("id");
            // one row per entry is returned, so each pay bill is handled only once
            if (payBillIds.add(payBillId)) {
                // Taken from the first entry row seen for this bill and used only in the error
                // message.
                long sourcebillid = payBill.getLong("entry.e_sourcebillid");

                // Same chain as for receipts, ending in pay: A runs submit, audit and pay; B
                // runs audit and pay; C runs only pay.
                switch (payBill.getString("billstatus")) {
                    case "A":
                        operateKeys = Arrays.asList("submit", "audit", "pay");
                        break;
                    case "B":
                        operateKeys = Arrays.asList("audit", "pay");
                        break;
                    case "C":
                        operateKeys = Collections.singletonList("pay");
                        break;
                    default:
                        operateKeys = Collections.emptyList();
                }

                try {
                    for (String operateKey : operateKeys) {
                        TmcOperateServiceHelper.execOperate(operateKey, "cas_paybill", new Object[]{payBillId}, option, true);
                    }
                } catch (Exception e) {
                    String error = String.format("pay paybill error, sourcebillid: %d, paybillId: %d, error: %s", sourcebillid, payBillId, e.getMessage());
                    builder.append(error).append("\n");
                    logger.error(error, e);
                }
            }
        }

        // Every collected payment error is raised together in one KDBizException after all
        // bills have been tried.
        if (builder.length() > 0) {
            throw new KDBizException(builder.toString());
        }
    }

    /**
     * Subclasses read the context from commonParam and build their own OperateOption before
     * calling doRecive or doPay. lastReturn is passed through from execute.
     */
    public abstract void doExecute(CommonParam commonParam, Object lastReturn);
}
