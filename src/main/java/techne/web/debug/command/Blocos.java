/*
 * Debug command that lists the name of each class block for the PadTela given by the optional path
 * token, one per line under the PadTela header.
 */
package techne.web.debug.command;

import java.util.Map;

import techne.TokenIterator;
import techne.control.base.ClasseBloco;
import techne.cronos.PadTela;
import techne.web.IResponse;
import techne.web.debug.DebugCommand;

public class Blocos extends DebugCommand {
   public Blocos(IResponse response) {
      super(response);
   }

   @Override
   public void exec(TokenIterator head,Map<String,String[]> parameterMap) {
      PadTela padrao=getPadrao(head);
      for (ClasseBloco classeBloco:techne.control.base.Classes.getBlocos(padrao)) {
         printf(" - %s%n",classeBloco.getNome());
      }
   }
}
