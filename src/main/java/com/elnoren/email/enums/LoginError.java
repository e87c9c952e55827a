/*
 * Pairs each login error with its server reply code as a string; toString replaces the constant
 * name with a Chinese message for that error.
 */
package com.elnoren.email.enums;

/**
 * 登录错误码
 */
public enum LoginError {

    AUTHENTICATIONFAILED("535");

    private String errorCode;

    LoginError(String errorCode){
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        switch (this){

            case AUTHENTICATIONFAILED:
                return "用户名或密码错误,请检查邮箱Web端是否开启了授权验证";
        }
        // Reached only by a constant missing from the switch, which gets its own name.
        return super.toString();
    }
}
