/*
 * Gathers the internal errors recorded on the components of each transaction of one application
 * for a given PadTela, flattened into ControlError rows in transaction, component and error order.
 * Transactions come from the layout connection and are resolved by id to their descriptions; a
 * non-null queryAttributes pages the flat sequence by start and count.
 */
package techne.web;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import techne.control.base.Classes;
import techne.control.base.Componente;
import techne.control.description.QueryAttributes;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.cronos.Transacao;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class ControlErrors {
   public List<ControlError> findAll(String sistema,PadTela padTela,QueryAttributes queryAttributes) throws SQLException {
      ApplicationDescription applicationDescription=ApplicationDescription.getApplication(sistema);
      Integer aplicacaoId=applicationDescription.getId();
      ILayoutConnection cn=LayoutConnection.get();
      List<Transacao> transacoes=cn.queryTransacao(aplicacaoId,padTela);
      
      ArrayList<ControlError> list=new ArrayList<ControlError>();
      int errorCount=0;
      for (Transacao t:transacoes) {
         // The id is looked up from application, module and transaction name before the
         // description is loaded for the same PadTela.
         UUID transId=TransacaoDescription.queryTransId(sistema,t.getModulo(),t.getTransacao());
         TransacaoDescription transacaoDescription=Classes.TransacaoDescription.queryTransacaoDescription(transId,padTela);
         for (Componente c:transacaoDescription.getComponentes()) {
            if (c.hasInternalErrors()) {
               // With start 2 and count 3, the first two errors only advance errorCount, errors
               // three to five are added, and the size checks stop all loops at three rows; a null
               // queryAttributes returns every error.
               for (Throwable e:c.getInternalErrors()) {
                  // start and count are both counted in errors
                  if (queryAttributes!=null && errorCount++<queryAttributes.getStart()) continue;
                  ControlError controlError=new ControlError();
                  controlError.setAplicacao(transacaoDescription.getAplicacao());
                  controlError.setTransacao(transacaoDescription.getNome());
                  controlError.setControle(c.getNome());
                  controlError.setErro(e.getMessage());
                  list.add(controlError);
                  if (queryAttributes!=null && list.size()==queryAttributes.getCount()) break;
               }
            }
            // The check is repeated at each loop level because a break leaves only its own loop.
            if (queryAttributes!=null && list.size()==queryAttributes.getCount()) break;
         }//for c
         if (queryAttributes!=null && list.size()==queryAttributes.getCount()) break;
      }
      return list;
   }
}
