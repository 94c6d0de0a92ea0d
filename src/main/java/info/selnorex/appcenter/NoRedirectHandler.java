/*
 * Apache HttpClient redirect handler that declines every redirect, so a 3xx response goes back to
 * the caller as it is.
 */
package info.selnorex.appcenter;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class NoRedirectHandler implements RedirectHandler
{

    NoRedirectHandler()
    {
    }

    public boolean isRedirectRequested(HttpResponse httpresponse, HttpContext httpcontext)
    {
        // Returning false means getLocationURI is not consulted, so its null result is never used.
        return false;
    }

    public URI getLocationURI(HttpResponse httpresponse, HttpContext httpcontext)
    {
        return null;
    }
}
