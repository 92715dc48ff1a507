/*
 * Static helpers that write ExtJS bootstrap JavaScript: wrapping code in an anonymous function,
 * deferring it with Ext.onReady, instantiating a class with Ext.create and an optional callback,
 * and listing classes for Ext.require.
 */
package techne.format.ext;

import java.util.Collections;
import java.util.List;

import techne.TextOutputStream;

public class ExtUtil {
    
    public static void onReady(TextOutputStream out, String code) {
        out.print("Ext.onReady(");
        functionize(out, code);
        out.println(");");
    }
    
    public static void create(TextOutputStream out, String className, String cfg) {
        create(out, className, cfg, null);
    }
    
    public static void createOnReady(TextOutputStream out, String className, String cfg) {
        createOnReady(out, className, cfg, null);
    }
    
    public static void create(TextOutputStream out, String className, String cfg, String callback) {
        // The class name is put inside double quotes. cfg is written as it is, so it must already
        // be a valid JavaScript expression.
        out.print("Ext.create(\"" + className + "\", " + cfg);
        if (callback != null) {
            out.print(", ");
            functionize(out, callback);
        }
        out.println(");");
    }
    
    public static void createOnReady(TextOutputStream out, String className, String cfg, String callback) {
        out.printin("Ext.onReady(function() {");
        create(out, className, cfg, callback);
        out.printun("});");
    }
    
    public static void require(TextOutputStream out, List<String> requiredExtClasses) {
        boolean first = true;
        out.printin("Ext.require([");
        // Sorts the caller's list in place. Example: ["B","A"] gives Ext.require([ 'A' then ,'B'
        // on the next line, then ]).
        Collections.sort(requiredExtClasses);
        for (String cls : requiredExtClasses) {
            if (first) {
                first = false;
                out.println(" '" + cls + "'");
            } else {
                out.println(",'" + cls + "'");
            }
        }
        out.printun("]);");
    }
    
    public static void functionize(TextOutputStream out, String code) {
        // code becomes the function body as it is, with no escaping.
        out.print("function(){ " + code + "}");
    }
    
}
