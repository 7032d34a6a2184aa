/*
 * Generic response holder with a status code, an error message, a list of items and a totalResult
 * count.
 */
package com.ralnemex.xuancui.model;

import java.util.List;

public class Result<T> {
    //成功提示
    public static final int SUCCESS = 1;
    //失败
    public static final int ERROR = 2;
    //没有更新
    public static final int NOT_CHANGE = 3;
    /**
     * code defaults to 0, so a new Result reads as NOT_MODIFIED; this is separate from NOT_CHANGE,
     * which is 3.
     */
    public static final int NOT_MODIFIED = 0;

    public long totalResult;
    //1 正确  2 错误 3 没有更新
    public int code;
    public String errorMsg;
    public List<T> items;
}
