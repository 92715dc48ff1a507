/*
 * Debug command that prints the whole class tree with the class blocks of the PadTela named by the
 * optional path token. Because this class's name hides techne.control.base.Classes, the file
 * refers to that class by its full name.
 */
package techne.web.debug.command;

import java.util.List;
import java.util.Map;

import techne.TokenIterator;
import techne.control.base.ClasseBloco;
import techne.control.base.ClassesTree;
import techne.cronos.PadTela;
import techne.web.IResponse;
import techne.web.debug.DebugCommand;

public class Classes extends DebugCommand {
   public Classes(IResponse response) {
      super(response);
   }

   @Override
   public void exec(TokenIterator head,Map<String,String[]> parameterMap) {
      PadTela padrao=getPadrao(head);
      ClassesTree classes=techne.control.base.Classes.getClasses();
      List<ClasseBloco> blocos=techne.control.base.Classes.getBlocos(padrao);
      techne.control.base.Classes.Debug.print(getTextOutputStream(),classes,blocos);
   }
}
