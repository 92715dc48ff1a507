/*
 * Carries an exception into a marshalled response as two read-only attributes, its message and its
 * full printed stack trace, both computed from the wrapped exception on each call and null when
 * there is none.
 */
package techne.rest.response;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResponseError {
    private Exception e;

    public ResponseError() {
    }
    
    public ResponseError(Exception e) {
        this.e = e;
    }      
    
    @XmlAttribute
    public String getMessage() {
        return (e != null) ? e.getMessage() : null;
    }
    
    @XmlAttribute
    public String getStackTrace() {
        String st = null;
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            st = sw.toString();
        }
        return st;
    }
}
