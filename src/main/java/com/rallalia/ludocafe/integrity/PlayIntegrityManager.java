/*
 * Obtains Play Integrity tokens for a caller-supplied request hash through the Standard API, using
 * one lazily created shared instance. init must run first: it builds the StandardIntegrityManager
 * from the activity and starts preparing a token provider in the background, which is stored once
 * ready. requestIntegrityToken checks state and input, then either uses the stored provider or
 * prepares a fresh one and requests with it. Results reach the caller only through
 * IntegrityCallback, with local negative codes for setup, input or unknown failures and the
 * service's own codes otherwise. A provider rejected with code -19 is dropped and replaced at most
 * once per request.
 */
package com.rallalia.ludocafe.integrity;

import android.util.Log;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.google.android.play.core.integrity.StandardIntegrityException;
import com.google.android.play.core.integrity.StandardIntegrityManager;

/**
 * Play Integrity 管理类
 * 封装谷歌 Play Integrity Standard API，提供初始化和获取 Integrity Token 的功能
 * 
 * 使用方法：
 * 1. 在游戏启动时调用 PlayIntegrityManager.getInstance().init(activity)
 * 2. 调用 PlayIntegrityManager.getInstance().requestIntegrityToken(requestHash, callback) 获取 Token
 */
public class PlayIntegrityManager {
    
    /**
     * The log tag comes from LogType, so these messages share a tag with other code that uses it.
     */
    private static final String TAG = LogType.TAG.getTypeValue();
    
    // 单例实例
    private static PlayIntegrityManager instance;
    
    // Play Integrity Standard Manager
    private StandardIntegrityManager standardIntegrityManager;
    
    // Token Provider（准备好的 token provider 可以重复使用）
    private StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider;
    
    // 初始化状态
    private boolean isInitialized = false;
    
    // TokenProvider 准备状态
    private boolean isTokenProviderReady = false;
    
    // Cloud 项目编号
    private static final long CLOUD_PROJECT_NUMBER = 40197402943L;
    
    /**
     * 获取 Integrity Token 的回调接口
     */
    public interface IntegrityCallback {
        /**
         * Each request path reports once, through either this method or onFailure, and this one
         * receives the token string from the provider's response.
         */
        void onSuccess(String token);
        /**
         * errorCode is -1001 when not initialized, -1003 for a null or empty hash, the service's
         * code for IntegrityServiceException or StandardIntegrityException, and -1004 for any
         * other exception type; errorMessage is the exception's message, which may be null.
         */
        void onFailure(int errorCode, String errorMessage);
    }
    
    /**
     * 私有构造函数
     */
    private PlayIntegrityManager() {
    }
    
    /**
     * 获取单例实例
     * @return PlayIntegrityManager 实例
     */
    public static synchronized PlayIntegrityManager getInstance() {
        // synchronized makes the null check and the creation one step, so concurrent first callers
        // get the same instance.
        if (instance == null) {
            instance = new PlayIntegrityManager();
        }
        return instance;
    }
    
    /**
     * 初始化 Play Integrity Manager
     * @param activity 提供的 Activity 实例
     */
    public void init(MainActivity activity) {
        // With no activity, no manager can be created; any state from an earlier successful init
        // is left untouched.
        if (activity == null) {
            Log.e(TAG, "PlayIntegrityManager init failed: activity is null");
            return;
        }
        
        // An exception from the factory leaves isInitialized false, so later requests fail with
        // -1001 instead of using a missing manager.
        try {
            // 使用 Standard API 创建 Manager
            standardIntegrityManager = IntegrityManagerFactory.createStandard(activity);
            // Set before prepareTokenProvider runs, because that method returns early unless this
            // flag is true.
            isInitialized = true;
            Log.d(TAG, "PlayIntegrityManager (Standard API) initialized successfully");
            
            // 提前准备 token provider，这样首次请求 token 时就不需要等待
            prepareTokenProvider();
        } catch (Exception e) {
            Log.e(TAG, "PlayIntegrityManager init error: " + e.getMessage());
            isInitialized = false;
        }
    }
    
    /**
     * 准备 Token Provider
     * 提前调用以减少首次请求的延迟
     * 准备好的 token provider 可以多次使用
     */
    private void prepareTokenProvider() {
        // Returns quietly when init has not succeeded.
        if (!isInitialized || standardIntegrityManager == null) {
            return;
        }
        
        // The prepare request carries only the cloud project number; the resulting provider is
        // kept and reused for later requests until the service rejects it.
        StandardIntegrityManager.PrepareIntegrityTokenRequest prepareRequest = 
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(CLOUD_PROJECT_NUMBER)
                        .build();
        
        // This is asynchronous, so init returns before it completes, and an early
        // requestIntegrityToken may find no provider yet and prepare its own.
        standardIntegrityManager.prepareIntegrityToken(prepareRequest)
                .addOnSuccessListener(provider -> {
                    tokenProvider = provider;
                    isTokenProviderReady = true;
                    Log.d(TAG, "Token provider prepared successfully");
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Failed to prepare token provider: " + e.getMessage());
                    // The provider field is left as it is; a false flag alone is enough for
                    // isTokenProviderReady() to report false and force a fresh preparation.
                    isTokenProviderReady = false;
                });
    }
    
    /**
     * 检查是否已初始化
     * @return true 如果已初始化
     */
    public boolean isInitialized() {
        // Both the flag and the manager must be set, so a failed re-init that left an older
        // manager in place still counts as uninitialized.
        return isInitialized && standardIntegrityManager != null;
    }
    
    /**
     * 检查 TokenProvider 是否已准备好
     * @return true 如果 TokenProvider 已准备好
     */
    public boolean isTokenProviderReady() {
        // Both conditions must hold; invalidateTokenProvider clears both of them together.
        return isTokenProviderReady && tokenProvider != null;
    }
    
    /**
     * 请求 Integrity Token（Standard API 简化版）
     * 游戏只需要传入 requestHash，SDK 会自动获取并返回 token
     * 
     * @param requestHash 从服务器请求时传入的 requestHash，用于请求防重放
     * @param callback 回调接口
     */
    public void requestIntegrityToken(String requestHash, IntegrityCallback callback) {
        // Checked before the hash, so an uninitialized manager reports -1001 even when the hash is
        // also empty.
        if (!isInitialized()) {
            Log.e(TAG, "PlayIntegrityManager not initialized");
            if (callback != null) {
                callback.onFailure(-1001, "PlayIntegrityManager not initialized");
            }
            return;
        }
        
        // Only null and empty hashes are rejected; any other value goes into the token request
        // unchanged.
        if (requestHash == null || requestHash.isEmpty()) {
            Log.e(TAG, "requestHash is null or empty");
            if (callback != null) {
                callback.onFailure(-1003, "requestHash is null or empty");
            }
            return;
        }
        
        Log.d(TAG, "Requesting integrity token with requestHash: " + requestHash);
        
        // 如果没有准备好的 token provider，则先获取一个
        if (!isTokenProviderReady() || tokenProvider == null) {
            // No usable provider yet, because preparation is pending, failed or was invalidated,
            // so one is prepared and used in the same chain.
            requestWithNewProvider(requestHash, callback);
            return;
        }
        
        // 使用准备好的 token provider
        requestWithProvider(requestHash, callback);
    }
    
    /**
     * 获取错误码
     * @param exception 异常对象
     * @return 错误码
     */
    private int getErrorCode(Exception exception) {
        // Both exception types carry an error code; any other type maps to -1004.
        if (exception instanceof IntegrityServiceException) {
            return ((IntegrityServiceException) exception).getErrorCode();
        } else if (exception instanceof StandardIntegrityException) {
            return ((StandardIntegrityException) exception).getErrorCode();
        }
        return -1004;
    }
    
    /**
     * 检查是否是 token provider 无效的错误
     * ErrorCode -19 表示 token provider 已失效，需要重新准备
     * @param exception 异常对象
     * @return true 如果是 token provider 无效错误
     */
    private boolean isTokenProviderInvalidError(Exception exception) {
        int errorCode = getErrorCode(exception);
        // -19 is the only code treated as a stale provider; every other code goes straight back to
        // the caller.
        return errorCode == -19;
    }
    
    /**
     * 使当前的 token provider 失效
     */
    private void invalidateTokenProvider() {
        // With the provider cleared, the next requestIntegrityToken goes through
        // requestWithNewProvider.
        tokenProvider = null;
        isTokenProviderReady = false;
    }
    
    /**
     * 使用新的 token provider 请求
     * @param requestHash 请求哈希值
     * @param callback 回调接口
     */
    private void requestWithNewProvider(String requestHash, IntegrityCallback callback) {
        // This is the same prepare request as in prepareTokenProvider, so a provider obtained here
        // is stored and reused by later calls.
        StandardIntegrityManager.PrepareIntegrityTokenRequest prepareRequest = 
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(CLOUD_PROJECT_NUMBER)
                        .build();
        
        standardIntegrityManager.prepareIntegrityToken(prepareRequest)
                .addOnSuccessListener(provider -> {
                    // Stored before the token request, so later calls reuse it even if this
                    // request fails for another reason.
                    tokenProvider = provider;
                    isTokenProviderReady = true;
                    Log.d(TAG, "New token provider prepared successfully");
                    
                    // 使用新准备的 token provider 请求
                    StandardIntegrityManager.StandardIntegrityTokenRequest tokenRequest = 
                            StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                                    .setRequestHash(requestHash)
                                    .build();
                    
                    provider.request(tokenRequest)
                            .addOnSuccessListener(response -> {
                                String token = response.token();
                                Log.d(TAG, "Integrity token obtained successfully, length: " + token.length());
                                if (callback != null) {
                                    callback.onSuccess(token);
                                }
                            })
                            .addOnFailureListener(e -> {
                                Log.e(TAG, "Failed to get integrity token: " + e.getMessage());
                                
                                // 检查是否是 token provider 无效错误
                                if (isTokenProviderInvalidError(e)) {
                                    // A -19 from a provider that was just prepared is not retried,
                                    // which prevents an endless prepare-and-request loop; the
                                    // provider is cleared and the caller gets the failure.
                                    Log.e(TAG, "New token provider also invalid, giving up");
                                    invalidateTokenProvider();
                                }
                                
                                if (callback != null) {
                                    callback.onFailure(getErrorCode(e), e.getMessage());
                                }
                            });
                })
                .addOnFailureListener(e -> {
                    // Preparation failed, so nothing is stored, and the caller receives the code
                    // from the prepare error.
                    Log.e(TAG, "Failed to prepare token provider: " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure(getErrorCode(e), e.getMessage());
                    }
                });
    }
    
    /**
     * 使用准备好的 token provider 请求
     * @param requestHash 请求哈希值
     * @param callback 回调接口
     */
    private void requestWithProvider(String requestHash, IntegrityCallback callback) {
        // Reached only after isTokenProviderReady() returned true, so tokenProvider was non-null
        // when that check ran.
        StandardIntegrityManager.StandardIntegrityTokenRequest tokenRequest = StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                .setRequestHash(requestHash)
                .build();
        
        tokenProvider.request(tokenRequest)
                .addOnSuccessListener(response -> {
                    String token = response.token();
                    Log.d(TAG, "Integrity token obtained successfully, length: " + token.length());
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Failed to get integrity token: " + e.getMessage());
                    
                    // 检查是否是 token provider 无效错误
                    if (isTokenProviderInvalidError(e)) {
                        // Example: the stored provider returns -19, so it is cleared and
                        // requestWithNewProvider repeats the request with the same hash and
                        // callback; if the new provider also returns -19, the caller finally gets
                        // onFailure(-19, ...).
                        Log.w(TAG, "Token provider invalid, requesting new provider...");
                        invalidateTokenProvider();
                        
                        // 获取新的 token provider
                        requestWithNewProvider(requestHash, callback);
                    } else {
                        // Other errors are not retried, and the stored provider is kept for the
                        // next request.
                        if (callback != null) {
                            callback.onFailure(getErrorCode(e), e.getMessage());
                        }
                    }
                });
    }
}
