/*
 * Debug command that prints each URL of Globals.classLoader on its own line, showing the class
 * path entries in use.
 */
package techne.web.debug.command;

import java.net.URL;
import java.util.Map;

import techne.Globals;
import techne.TokenIterator;
import techne.web.IResponse;
import techne.web.debug.DebugCommand;

public class Versao extends DebugCommand {
   public Versao(IResponse response) {
      super(response);
   }

   @Override
   public void exec(TokenIterator head,Map<String,String[]> parameterMap) {
      for (URL url:Globals.classLoader.getURLs()) println(url);
   }
}
