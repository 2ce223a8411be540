/*
 * Gson target for a response whose "data" array becomes a list of Game and whose "head" object
 * carries a status code and message.
 */
package com.fenvaro.promotiongame.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RandomGameResult {
    @SerializedName("data")
    private List<Game> mGameList;

    @SerializedName("head")
    private Head mHead;

    /**
     * The no-argument constructor lets Gson create the object before it fills the fields.
     */
    public RandomGameResult() {
    }

    public List<Game> getGameList() {
        return mGameList;
    }

    public Head getHead() {
        return mHead;
    }

    public void setGameList(List<Game> gameList) {
        mGameList = gameList;
    }

    public void setHead(Head head) {
        mHead = head;
    }

    /**
     * Status block of the response; code and msg are stored as received, with no checks on their
     * values here.
     */
    public static class Head {
        @SerializedName("code")
        private int mCode;

        @SerializedName("msg")
        private String mMsg;

        public Head(int code, String msg) {
            mCode = code;
            mMsg = msg;
        }

        public int getCode() {
            return mCode;
        }

        public String getMsg() {
            return mMsg;
        }

        public void setCode(int code) {
            mCode = code;
        }

        public void setMsg(String msg) {
            mMsg = msg;
        }
    }
}
