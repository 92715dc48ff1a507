package techne.layout.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uses SqlAnsiLayoutConnection's SQL, but for the one query that H2 cannot parse.
 */
public class H2LayoutConnection extends SqlAnsiLayoutConnection{
    public H2LayoutConnection() throws SQLException{
        super();
    }

    /**
     * H2 has no FULL JOIN. The same query with LEFT JOINs from cr_controle gives the same rows,
     * because every property row references its control, every control its transaction and every
     * transaction its application.
     */
    @Override
    public List<HashMap<String, String>> queryTransacoesWithLink(final String modulo, final String transacaoNome) throws SQLException {
        final String link = String.format("%s.%s", modulo, transacaoNome);
        final List<HashMap<String, String>> transacoesWithLink = new ArrayList<>();

        List<Object[]> transacoes = query("select  distinct c.id, ap.aplicacao,t.modulo,t.transacao from cr_controle c   "
                + " left join cr_propriedade p on p.controle = c.id  "
                + "   left join cr_propriedade_padrao pp on pp.controle = c.id  "
                + "  left join cr_transacao t on t.transid = c.transid  "
                + "  left join CR_APLICACAO ap on ap.APLICACAOID = t.APLICACAOID  "
                + "where c.classe in ( select id from CR_CLASSE where nome = 'hyperLink' )  "
                + "and (p.valor like ? OR pp.valor like ?)",
                new Object[]{link, link});
        for (Object[] transacao : transacoes) {
            HashMap<String, String> input = new HashMap<>();
            input.put("aplicacao", (String)transacao[1]);
            input.put("modulo", (String)transacao[2]);
            input.put("transacao", (String)transacao[3]);
            if(!transacoesWithLink.contains(input)){
                transacoesWithLink.add(input);
            }
        }
        return transacoesWithLink;
    }
}
