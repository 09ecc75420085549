// Stand-in for Play Integrity's StandardIntegrityManager: no Play server here. Preparing gives a token
// provider for the cloud project; a token is the Base64 of an unsigned JSON verdict
// {"requestHash", "packageName", "cloudProjectNumber", "signed": false} made from the request.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StandardIntegrityManager {
    private final String packageName;

    StandardIntegrityManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        // Always succeeds at once, whatever the project number, with no call to Google Play as the
        // library makes.
        return Tasks.forResult(new StandardIntegrityTokenProvider(packageName, request.cloudProjectNumber));
    }

    public static class PrepareIntegrityTokenRequest {
        private final long cloudProjectNumber;

        private PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                this.cloudProjectNumber = cloudProjectNumber;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(cloudProjectNumber);
            }
        }
    }

    public static class StandardIntegrityTokenRequest {
        private final String requestHash;

        private StandardIntegrityTokenRequest(String requestHash) {
            this.requestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String requestHash;

            public Builder setRequestHash(String requestHash) {
                this.requestHash = requestHash;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(requestHash);
            }
        }
    }

    public static class StandardIntegrityTokenProvider {
        private final String packageName;
        private final long cloudProjectNumber;

        private StandardIntegrityTokenProvider(String packageName, long cloudProjectNumber) {
            this.packageName = packageName;
            this.cloudProjectNumber = cloudProjectNumber;
        }

        /**
         * The provider never goes stale here, so it never fails with the invalid-provider error
         * that the library can give and that asks the caller to prepare again.
         */
        public Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request) {
            try {
                JSONObject verdict = new JSONObject();
                verdict.put("requestHash", request.requestHash);
                verdict.put("packageName", packageName);
                verdict.put("cloudProjectNumber", cloudProjectNumber);
                verdict.put("signed", false);
                String token = Base64.getEncoder().encodeToString(verdict.toString().getBytes(StandardCharsets.UTF_8));
                return Tasks.forResult(new StandardIntegrityToken(token));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
    }

    public static class StandardIntegrityToken {
        private final String token;

        private StandardIntegrityToken(String token) {
            this.token = token;
        }

        public String token() {
            return token;
        }
    }
}
