/*
 * Single-method contract for starting a login flow.
 */
package com.rallalia.ludocafe.login;

/**
 * 登录接口
 */
public interface ILogin {
    void login();
}
