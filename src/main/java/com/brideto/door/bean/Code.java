/*
 * Gson target for a result code and a message; ReserveActivity treats result 0 as success.
 */
package com.brideto.door.bean;

public class Code {

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
