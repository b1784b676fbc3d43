package com.belnofen.pedesxsdk.entity;

/**
 * The body text of a server answer, handed to a parser.
 */
public class JsonBodyEntity {

    private String result;

    public JsonBodyEntity(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
