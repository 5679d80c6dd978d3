/*
 * Receives each response from HttpClient after its body and cookies have been processed.
 */
package app.http;

public interface ResponseCallback
{
    void onResponse(HttpResponse resp);
}
