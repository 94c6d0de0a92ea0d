/*
 * Apache HttpClient redirect handler with the same behavior as NoRedirectHandler: each redirect is
 * declined and the 3xx response is returned unchanged.
 */
package info.selnorex.appcenter;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class NoRedirectHandlerAlt implements RedirectHandler
{

    NoRedirectHandlerAlt()
    {
    }

    public boolean isRedirectRequested(HttpResponse httpresponse, HttpContext httpcontext)
    {
        // Since no redirect is requested, the client never asks for a target, and the null below
        // is never used.
        return false;
    }

    public URI getLocationURI(HttpResponse httpresponse, HttpContext httpcontext)
    {
        return null;
    }
}
