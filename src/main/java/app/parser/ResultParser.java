package app.parser;

import com.belnofen.pedesxsdk.entity.resp.BaseResp;
import com.google.gson.Gson;

/**
 * Turns a server answer into its response object.
 */
public abstract class ResultParser {

    public Gson gson = new Gson();

    public abstract BaseResp parse(Object obj);
}
