/*
 * Response abstraction giving debug commands an output stream, a content type and error statuses.
 */
package techne.web;

import java.io.IOException;
import java.io.OutputStream;

public interface IResponse {
   OutputStream getOutputStream() throws IOException;
   public void setContentType(String contentType);
   void sendError(int status) throws IOException;
   void sendError(int status,String message) throws IOException;
}
