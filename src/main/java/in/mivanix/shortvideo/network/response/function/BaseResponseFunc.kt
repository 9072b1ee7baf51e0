/*
 * Unwraps a BaseResponse into its data as an RxJava Function, turning a "40000" result code,
 * missing data or an unsuccessful reply into an ApiException.
 */
package `in`.mivanix.shortvideo.network.response.function

import `in`.mivanix.shortvideo.network.auth.LoginHandler
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.BaseResponse
import io.reactivex.functions.Function

/**
 * API成功码判断
 */
class BaseResponseFunc<T> : Function<BaseResponse<T>, T?> {

    override fun apply(baseResponse: BaseResponse<T>): T? {
        // Checked first, so a "40000" reply logs out and reports TOKEN_EXPIRED even when its data
        // is null.
        if ("40000" == baseResponse.resultCode) {
            LoginHandler.getInstance().logout()
            throw ApiException(ApiExceptionType.TOKEN_EXPIRED)
        }
        // Runs before the success flag, so a successful reply without data still throws
        // DATA_IS_NULL.
        if (null == baseResponse.data) {
            throw ApiException(ApiExceptionType.DATA_IS_NULL.code, baseResponse.resultMessage)
        }
        if (baseResponse.success) {
            return baseResponse.data
        } else {
            throw ApiException(baseResponse.resultMessage)
        }
    }

}
