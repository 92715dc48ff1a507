/*
 * Holds the TransacaoDescription entries of one module transaction and builds them from XML. read
 * asks the nested Reader for one Document per PadTela, taken first from the factory application's
 * package and then from each custom application's package. It converts each Document with
 * ComponenteTreeXmlConverter and stores the result through add, which rejects entries that lack a
 * module or a name. Module and transaction name are read back through getCommonValue, and
 * equality, hashing and toString depend only on those two values.
 */
package techne.layout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import techne.StrLib;
import techne.Tree;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;
import techne.library.TechneCollections;

public class Transacao extends DescriptorList<TransacaoDescription> {

    public String getModulo() {
        return getCommonValue(TransacaoDescription.Converter.TO_MODULO);
    }

    public String getTransacao() {
        return getCommonValue(Descriptor.Converter.toNome());
    }

    private Logger log = LoggerFactory.getLogger(getClass().getName());

    private static final long serialVersionUID = 8707781334222596553L;

    public Transacao(ClassesTrees classest) {
        this(classest, UUID.randomUUID());
    }

    public Transacao(ClassesTrees classest, UUID id) {
        super(classest, id);
    }

    /**
     * Picks the application name stored on new entries. When no document was read for the root
     * pattern, a non-empty custom system name of the factory application replaces the factory
     * name. For example, keys {child} without the root and a custom name "X" give "X", while keys
     * that contain the root keep aplicacaoFabrica.
     */
    private String getAplicacao(Set<PadTela> set, String aplicacaoFabrica, PadTela padraoRoot) {
        String aplicacao = aplicacaoFabrica;
        if (!(set.contains(padraoRoot))) {
            ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacaoFabrica);
            String aplicacaoCliente = applicationDescription.getCustomSystemName();
            if (!StrLib.isEmpty(aplicacaoCliente)) {
                aplicacao = aplicacaoCliente;
            }
        }
        return aplicacao;
    }

    public void read(String basePath, String aplicacaoFabrica, String modulo, String transacao, Tree<PadTela> padroes, ClassesTrees classest) {
        // Precondition: read only fills an empty list, so a second call on the same instance
        // throws IllegalStateException.
        if (!isEmpty()) {
            throw new IllegalStateException();
        }
        // The map is keyed by PadTela, so each pattern contributes at most one document, the last
        // one read for it.
        Map<PadTela, Document> map = new Reader(aplicacaoFabrica, basePath).readXml(modulo, transacao);
        String aplicacao = getAplicacao(map.keySet(), aplicacaoFabrica, padroes.getRoot());
        
        for (Map.Entry<PadTela, Document> en : map.entrySet()) {
            ComponenteTreeXmlConverter transacaoXmlConverter = new ComponenteTreeXmlConverter(en.getValue(), en.getKey(), classest);
            // A name mismatch only logs a warning; the requested transacao name is stored, not the
            // one found in the XML.
            if (!StrLib.equalsString(transacaoXmlConverter.getNome(), transacao)) {
                log.warn(String.format("A transação '%s' será considerada como sendo '%s'", transacaoXmlConverter.getNome(), transacao));
            }
            TransacaoDescription transacaoDescription = new TransacaoDescription(
                aplicacao,
                modulo,
                transacao,
                en.getKey(),
                transacaoXmlConverter.getStamp(),
                transacaoXmlConverter.getComponentes(),
                transacaoXmlConverter.getLayouts()
            );
            add(transacaoDescription);
        }
    }

    /**
     * Builds a blank entry for another pattern by copying module, transaction and application from
     * the existing entries. Module and name must resolve to non-null values, otherwise the list
     * counts as empty and IllegalStateException is thrown. A module equal to "__menu" is passed to
     * createEmpty as a true flag.
     */
    @Override
    public TransacaoDescription createDescription(PadTela padrao, ClassesTree classes) {
        String modulo = getModulo();
        String transacao = getTransacao();
        if (modulo != null && transacao != null) {
            TransacaoDescription transacaoDescription = TransacaoDescription.createEmpty(
                transacao,
                padrao,
                classes,
                modulo.equals("__menu")
            );
            transacaoDescription.setAplicacao(getAplicacao());
            transacaoDescription.setModulo(modulo);
            return transacaoDescription;
        }
        throw new IllegalStateException("A lista está vazia");
    }

    /**
     * Keeps every stored entry with a non-empty module and name, which getModulo, getTransacao and
     * createDescription rely on.
     */
    @Override
    public boolean add(TransacaoDescription item) {
        if (StrLib.isEmpty(item.getModulo())) {
            throw new IllegalStateException("O módulo do novo item não foi informado");
        }
        if (StrLib.isEmpty(item.getNome())) {
            throw new IllegalStateException("O nome da transação do novo item não foi informado");
        }
        return super.add(item);
    }

    private static class Reader {

        private String aplicacaoFabrica;

        private String basePath;

        public Reader(String aplicacaoFabrica, String basePath) {
            this.aplicacaoFabrica = aplicacaoFabrica;
            this.basePath = basePath;
        }

        /**
         * The factory package is read before every custom application selected by
         * byFactoryApplication. Both handler overloads write into the same HashMap, so a custom
         * document for a PadTela replaces the factory one read earlier.
         */
        public Map<PadTela, Document> readXml(String modulo, String transacao) {
            final Map<PadTela, Document> docs = new HashMap<PadTela, Document>();
            XmlReader.ITransacaoHandler transacaoHandler = new XmlReader.ITransacaoHandler() {
                @Override
                public boolean handle(String modulo, PadTela padTela, Document doc, String filePath, boolean toLo) {
                    docs.put(padTela, doc);
                    return true;
                }
                @Override
                public boolean handle(String modulo, PadTela padTela, Document doc, String filePath) {
                    docs.put(padTela, doc);
                    return true;
                }
            };
            // factory
            ApplicationDescription fapplication = ApplicationDescription.getApplication(aplicacaoFabrica);
            // customs
            List<IApplication> capplications = TechneCollections.filter(ApplicationDescription.getApplications(), IApplication.Filter.byFactoryApplication(fapplication));
            // factory
            new XmlReader(basePath, fapplication.getHomePackage()).readTransacoes(modulo, transacao, transacaoHandler);
            // customs
            for (IApplication capplication : capplications) {
                new XmlReader(basePath, capplication.getHomePackage()).readTransacoes(modulo, transacao, transacaoHandler);
            }
            return docs;
        }
    }

    @Override
    public String toString() {
        return String.format("%s.%s", getModulo(), getTransacao());
    }

    /**
     * Two instances are equal when module and transaction names match, with null matching only
     * null. The id given to the constructor plays no part, and hashCode uses the same two values
     * so the two stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Transacao)) {
            return false;
        }
        Transacao t = (Transacao)obj;
        String tmodulo = t.getModulo();
        String ttransacao = t.getTransacao();
        String modulo = getModulo();
        String transacao = getTransacao();
        return (
            (modulo == null ? (tmodulo == null) : modulo.equals(tmodulo)) &&
            (transacao == null ? (ttransacao == null) : transacao.equals(ttransacao))
        );
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(getModulo()).append(getTransacao()).toHashCode();
    }
}
