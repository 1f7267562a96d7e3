/*
 * Holds the reply of the bind-info query, with the binding flags in a nested data object.
 */
package com.belribex.anycam.entity;

/**
 * Reply of getBindInfo.php: {"code":0,"msg":"","data":{"isBind":"1","binded":"","retcode":"","msg":""}}.
 */
public class BindingResult {
    private String code;
    private String msg;
    private DataBean data;

    /**
     * Only data is filled here: code and msg stay null until their setters run, and the msg
     * argument goes into data, not the outer msg.
     */
    public BindingResult(String isBind, String binded, String retcode, String msg) {
        this.data = new DataBean(isBind, binded, retcode, msg);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String isBind;
        private String binded;
        private String retcode;
        private String msg;

        public DataBean(String isBind, String binded, String retcode, String msg) {
            this.isBind = isBind;
            this.binded = binded;
            this.retcode = retcode;
            this.msg = msg;
        }

        /**
         * Returns the raw string, not a boolean.
         */
        public String getIsBind() {
            return isBind;
        }
    }
}
