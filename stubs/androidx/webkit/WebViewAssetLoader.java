/*
 * Stand-in for androidx.webkit's WebViewAssetLoader, which is served only as an AAR.
 * It serves the app's bundled files under https://appassets.androidplatform.net/<path>/:
 * assets through AssetsPathHandler, resources through ResourcesPathHandler.
 */
package androidx.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class WebViewAssetLoader {
    public static final String DEFAULT_DOMAIN = "appassets.androidplatform.net";

    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    private final List<String> mPaths;
    private final List<PathHandler> mHandlers;

    private WebViewAssetLoader(List<String> paths, List<PathHandler> handlers) {
        mPaths = paths;
        mHandlers = handlers;
    }

    /** The bundled file for url, or null when no handler holds it. */
    public WebResourceResponse shouldInterceptRequest(Uri url) {
        // Only https on DEFAULT_DOMAIN matches. This stub's Builder has neither of the library's
        // setDomain and setHttpAllowed, so a request on any other domain, or over http, always
        // gives null.
        if (!"https".equals(url.getScheme()) || !DEFAULT_DOMAIN.equals(url.getAuthority())) {
            return null;
        }
        String path = url.getPath();
        for (int i = 0; i < mPaths.size(); i++) {
            if (path != null && path.startsWith(mPaths.get(i))) {
                WebResourceResponse response =
                        mHandlers.get(i).handle(path.substring(mPaths.get(i).length()));
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    static WebResourceResponse respond(String path, InputStream stream) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "text/plain";
        }
        return new WebResourceResponse(mimeType, null, stream);
    }

    public static final class Builder {
        private final List<String> mPaths = new ArrayList<>();
        private final List<PathHandler> mHandlers = new ArrayList<>();

        public Builder addPathHandler(String path, PathHandler handler) {
            mPaths.add(path);
            mHandlers.add(handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(mPaths, mHandlers);
        }
    }

    public static final class AssetsPathHandler implements PathHandler {
        private final Context mContext;

        public AssetsPathHandler(Context context) {
            mContext = context;
        }

        @Override
        public WebResourceResponse handle(String path) {
            try {
                return respond(path, mContext.getAssets().open(path));
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** Serves res/<type>/<name>.<ext> by the resource's type and name. */
    public static final class ResourcesPathHandler implements PathHandler {
        private final Context mContext;

        public ResourcesPathHandler(Context context) {
            mContext = context;
        }

        @Override
        public WebResourceResponse handle(String path) {
            String[] parts = path.split("/");
            if (parts.length != 2) {
                return null;
            }
            String name = parts[1].contains(".") ? parts[1].substring(0, parts[1].indexOf('.')) : parts[1];
            int id = mContext.getResources().getIdentifier(name, parts[0], mContext.getPackageName());
            if (id == 0) {
                return null;
            }
            return respond(path, mContext.getResources().openRawResource(id));
        }
    }
}
