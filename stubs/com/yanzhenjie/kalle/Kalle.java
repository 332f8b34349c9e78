// Replacement for Kalle (com.yanzhenjie.kalle): entry point of the file download used by the
// upgrade dialog, Kalle.Download.get(url)...perform(callback).
package com.yanzhenjie.kalle;

public final class Kalle {

    private Kalle() {
    }

    public static final class Download {

        private Download() {
        }

        public static com.yanzhenjie.kalle.download.Download.Builder get(String url) {
            return new com.yanzhenjie.kalle.download.Download.Builder(url);
        }
    }
}
