// Stand-in for Google Play Services' SMS retriever client (no Play Services app here): starting always
// succeeds; no SMS is ever read, so the user types the code.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public final class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return new Task<>(null);
    }
}
