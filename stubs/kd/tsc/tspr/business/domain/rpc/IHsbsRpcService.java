/* Replacement of the recruitment pre-hire app: the RPC of the salary system. */
package kd.tsc.tspr.business.domain.rpc;

import java.util.List;

import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

public interface IHsbsRpcService {

    CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO request);
}
