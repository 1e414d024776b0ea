/*
 * Replacement of the recruitment pre-hire app: the RPC of the salary system. No salary system can be had here, so it
 * answers from the decided salaries kept in the store as hcdm_offersalary records (offerid, salarystditem, amount,
 * currency).
 */
package kd.tsc.tspr.business.domain.rpc.impl;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

public class HsbsRpcServiceImpl implements IHsbsRpcService {

    /** The offer's amounts of the asked salary items. */
    @Override
    public CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO request) {
        QFilter filter = new QFilter("offerid", "=", request.getOfferId()).and("salarystditem", "in", request.getSalaryIdList());
        return new CommonRespDTO<>(Stream.of(new HRBaseServiceHelper("hcdm_offersalary").query(null, filter.toArray()))
            .map(salary -> new QuerySalaryAmountRespVal(salary.getLong("salarystditem"), salary.getBigDecimal("amount"),
                salary.getString("currency"))).collect(Collectors.toList()));
    }
}
