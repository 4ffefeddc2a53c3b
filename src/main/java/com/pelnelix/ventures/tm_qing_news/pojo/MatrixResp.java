/*
 * A BaseResult envelope whose data object carries one int, read from matrix_id.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class MatrixResp extends BaseResult {
    @SerializedName("data")
    public DataResp dataResp;

    public static class DataResp {
        @SerializedName("matrix_id")
        public int matrix_id;
    }
}
