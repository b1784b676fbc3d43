/*
 * Converts a response body into a RealTimeUserResult by handing its result JSON to the inherited
 * Gson instance; parse is the generic entry point that casts and delegates.
 */
package app.parser;

import com.belnofen.pedesxsdk.entity.JsonBodyEntity;
import com.belnofen.pedesxsdk.entity.RealTimeUserResult;
import com.belnofen.pedesxsdk.entity.resp.BaseResp;

public class RealTimeUserParser extends ResultParser {

    public RealTimeUserParser() {
    }

    public RealTimeUserResult parseRealTimeUser(JsonBodyEntity jsonBodyEntity) {
        return gson.fromJson(jsonBodyEntity.getResult(), RealTimeUserResult.class);
    }

    @Override
    public BaseResp parse(Object obj) {
        return parseRealTimeUser((JsonBodyEntity) obj);
    }

}
