/* Replacement of the recruitment pre-hire app: the amount of one salary item of an offer in the salary system. */
package kd.tsc.tspr.common.dto.response.hsbs;

import java.math.BigDecimal;

public class QuerySalaryAmountRespVal {

    private final Long salaryStdItemId;
    private final BigDecimal amount;
    private final String currency;

    public QuerySalaryAmountRespVal(Long salaryStdItemId, BigDecimal amount, String currency) {
        this.salaryStdItemId = salaryStdItemId;
        this.amount = amount;
        this.currency = currency;
    }

    public Long getSalaryStdItemId() {
        return salaryStdItemId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
