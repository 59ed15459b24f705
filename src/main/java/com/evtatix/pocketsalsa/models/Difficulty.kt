/*
 * Ranks lesson difficulty, and Gson maps the JSON strings "0" to "2" onto these constants.
 */
package com.evtatix.pocketsalsa.models

import com.google.gson.annotations.SerializedName

enum class Difficulty(val value: Int) {

    @SerializedName("0")
    BEGINNER(0),
    @SerializedName("1")
    INTERMEDIATE(1),
    @SerializedName("2")
    ADVANCED(2),
}
