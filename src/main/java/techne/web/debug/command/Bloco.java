/*
 * Debug command that prints one named class block: the first path token names the block, the
 * optional next token selects the PadTela, and that PadTela's block list goes to the class debug
 * printer.
 */
package techne.web.debug.command;

import java.util.List;
import java.util.Map;

import techne.TokenIterator;
import techne.control.base.ClasseBloco;
import techne.cronos.PadTela;
import techne.web.IResponse;
import techne.web.debug.DebugCommand;

public class Bloco extends DebugCommand {
   public Bloco(IResponse response) {
      super(response);
   }

   @Override
   public void exec(TokenIterator head,Map<String,String[]> parameterMap) {
      // A path without a block name fails with a bare RuntimeException.
      if (!head.hasNext()) throw new RuntimeException();
      String classeBloco=head.next();
      PadTela padrao=getPadrao(head);
      List<ClasseBloco> blocos=techne.control.base.Classes.getBlocos(padrao);
      techne.control.base.Classes.Debug.printClasseBloco(getTextOutputStream(),classeBloco,blocos);
   }
}
