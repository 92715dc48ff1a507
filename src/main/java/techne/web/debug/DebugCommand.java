/*
 * Base for debug commands that write text to a response. The static exec takes the first path
 * segment of the request URI as a class name in techne.web.debug.command, loads it by reflection,
 * builds it through its public IResponse constructor and runs it with the remaining tokens and the
 * request parameters. The constructor fetches the response's output stream once and wraps it in a
 * PrintStream and a TextOutputStream shared by subclasses and the print helpers.
 */
package techne.web.debug;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import techne.TextOutputStream;
import techne.TokenIterator;
import techne.cronos.PadTela;
import techne.web.IResponse;

public abstract class DebugCommand {
   private IResponse response;
   private OutputStream outputStream;
   private PrintStream printStream;
   private TextOutputStream textOutputStream;

   public abstract void exec(TokenIterator head,Map<String,String[]> parameterMap);

   public OutputStream getOutputStream() {
      return outputStream;
   }

   public PrintStream getPrintStream() {
      return printStream;
   }

   public TextOutputStream getTextOutputStream() {
      return textOutputStream;
   }

   /**
    * An IOException from the response is rethrown unchecked, so a command without a stream fails
    * while being constructed.
    */
   public DebugCommand(IResponse response) {
      this.response=response;
      try {
         this.outputStream=this.response.getOutputStream();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      this.printStream=new PrintStream(outputStream);
      this.textOutputStream=new TextOutputStream(printStream);
   }

   public void println() {
      printStream.println();
   }
   
   public void println(Object obj) {
      printStream.println(obj);
   }
   
   public void printf(String format,Object... args) {
      printStream.printf(format,args);
   }

   public void setContentType(String contentType) {
      response.setContentType(contentType);
   }

   /**
    * Consumes the next token, if any, as the PadTela name and passes null when the path has no
    * more segments; the result is printed as a header and a blank line. Commands that read other
    * tokens must do so before calling this.
    */
   public PadTela getPadrao(TokenIterator head) {
      String strPadrao=null;
      if (head.hasNext()) strPadrao=head.next();
      PadTela padrao=PadTela.get(strPadrao);
      printf("PADRÃO: %s%n%n",padrao);
      return padrao;
   }

   //Instancia por reflexão o comando techne.web.debug.command.<primeiro token da URI> e o executa
   public static final void exec(String requestUri,Map<String,String[]> parameterMap,IResponse response) {
      int separator='/';
      // An empty URI has no first token and fails with a bare RuntimeException; each reflection
      // failure below, from an unknown name to an exception inside the constructor, is likewise
      // wrapped.
      TokenIterator tokens=new TokenIterator(requestUri,'/');
      if (!tokens.hasNext()) throw new RuntimeException();
      String command=tokens.next();
      String className=String.format("techne.web.debug.command.%s",command);
      Class<?> c;
      try {
         c=Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new RuntimeException(e);
      }
      Constructor<?> ctor;
      try {
         ctor=c.getConstructor(IResponse.class);
      } catch (NoSuchMethodException e) {
         throw new RuntimeException(e);
      }
      DebugCommand debugCommand;
      try {
         // The named class must extend DebugCommand, or this cast throws ClassCastException.
         debugCommand=(DebugCommand)ctor.newInstance(response);
      } catch (InvocationTargetException e) {
         throw new RuntimeException(e);
      } catch (InstantiationException e) {
         throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      }
      debugCommand.exec(tokens,parameterMap);
   }
}
