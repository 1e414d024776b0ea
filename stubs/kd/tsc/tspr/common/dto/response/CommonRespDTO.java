/* Replacement of the recruitment pre-hire app: the answer of an RPC. */
package kd.tsc.tspr.common.dto.response;

public class CommonRespDTO<T> {

    private final T result;

    public CommonRespDTO(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
