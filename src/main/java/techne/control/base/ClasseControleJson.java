/*
 * Serializes control classes and blocks into one JavaScript object literal, with unquoted keys and
 * single-quoted strings, where each entry is keyed by the class id. print gathers every class from
 * the tree followed by every block, drops those whose dbaccess differs from the application's, and
 * writes the entry that toJson builds for each. toJson works out the parent, the allowed classes
 * (from findLeafControls and, for blocks, mayContainInBlock), the allowed blocks (from getBlocos,
 * checkBlock and mayContainBlock) and a filtered property list. Block entries also embed their
 * component tree through listControlsToJson and listPropertiestoJson.
 */
package techne.control.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import techne.StrLib;
import techne.TextOutputStream;
import techne.control.Block;
import techne.control2.Filter;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;

public class ClasseControleJson {
    
    /**
     * Entries are separated by a comma and a newline, and printin/printu bracket the outer braces.
     * Classes are written in tree order, then blocks in list order.
     */
    public static void print(TextOutputStream out, String aplicacao, ClassesTree classes, List<ClasseBloco> blocos) throws SQLException {
        out.printin("{");
        ArrayList<ClasseControle> allClasses = new ArrayList<ClasseControle>();
        for (ClasseControle c: classes) {
            allClasses.add(c);
        }
        for (ClasseBloco b: blocos) {
            allClasses.add(b);
        }
        boolean first = true;
        String dbaccess = ApplicationDescription.getApplication(aplicacao).getDbaccess();
        // An empty application setting means no restriction, so every class is written. A class
        // with no dbaccess of its own is also always kept.
        if ("".equals(dbaccess)) dbaccess = null;
        for (ClasseControle c: allClasses) {
            if (dbaccess != null && c.getDbaccess() != null) {
                // Example: with the application set to A, a class marked B is skipped, while a
                // class marked A or left unmarked is written.
                if (!StrLib.equalsString(c.getDbaccess(), dbaccess)) continue;
            }
            String json = ClasseControleJson.toJson(c, aplicacao, classes, blocos, dbaccess);
            // first is only cleared when an entry is actually written, so skipped classes never
            // leave a stray comma.
            if (first) first = false; else {
                out.println(",");
            }
            out.print(json);
        }
        out.println();
        out.printu("}");
    }
    
    /**
     * Depth-first walk that collects the ids of classes with no children. A child whose dbaccess
     * differs from the configured one is pruned together with its whole subtree.
     */
    private static void findLeafControls(ClasseControle classeControle, List<UUID> list, ClassesTree classes, String dbaccessConfig) {
        List<ClasseControle> children = classes.getChildren(classeControle);
        if (children.size() > 0) {
            for (ClasseControle child: children) {
                if (dbaccessConfig != null && child.getDbaccess() != null) {
                    if (!StrLib.equalsString(child.getDbaccess(), dbaccessConfig)) continue;
                }
                ClasseControleJson.findLeafControls(child, list, classes, dbaccessConfig);
            }
        } else {
            // A childless class can still be excluded by its own dbaccess, which covers an entry
            // passed in directly from podeConter.
            if (dbaccessConfig != null && classeControle.getDbaccess() != null) {
                if (!StrLib.equalsString(classeControle.getDbaccess(), dbaccessConfig)) return;
            }
            // A leaf reachable through several allowed parents is recorded only once.
            if (!list.contains(classeControle.getId())) {
                list.add(classeControle.getId());
            }
        }
    }

    /**
     * Decides which classes a block may hold. Null, blocks and the listed base paths are rejected
     * by exact full name, so subclasses of these paths still pass.
     */
    private static boolean mayContainInBlock(ClasseControle contem) {
        if (contem == null) return false;
        if (contem instanceof ClasseBloco) return false;
        if (StrLib.equalsString(contem.getFullName(), "component/page")) return false;
        if (StrLib.equalsString(contem.getFullName(), "component/pageMenu")) return false;
        if (StrLib.equalsString(contem.getFullName(), "component")) return false;
        if (StrLib.equalsString(contem.getFullName(), "component/editField")) return false;
        if (StrLib.equalsString(contem.getFullName(), "component/viewField")) return false;
        if (StrLib.equalsString(contem.getFullName(), "component/control")) return false;
        if (StrLib.equalsString(contem.getFullName(), "component/control/value")) return false;
        if (StrLib.equalsString(contem.getFullName(), "component/control/value/unbound")) return false;
        return true;
    }

    public static String toJson(ClasseControle c, String aplicacao, ClassesTree classes, List<ClasseBloco> blocos, String dbaccessConfig) {
        StringBuilder b = new StringBuilder();
        ArrayList<UUID> list = new ArrayList<UUID>();
        b.append("'" + c.getId() + "':{");
        b.append("id:'" + c.getId() + "'");
        b.append(",fullName:'"+ c.getFullName() + "'");
        // Blocks are recognised by their declared class name. Such a class must be a ClasseBloco
        // instance, or the cast below throws ClassCastException.
        if (StrLib.equalsString(c.getClassName(), Block.class.getName())) {
            ClasseBloco bloco = (ClasseBloco)c;
            b.append(",type:'block'");
            b.append(String.format(",application:'%s'", bloco.getAplicacao()));
            b.append(",controls:["+listControlsToJson(bloco, bloco.getComponentes().findRoot(), aplicacao, true)+"]");
            
            // A block starts its allowed list with every class in the tree that mayContainInBlock
            // accepts. The podeConter leaves are appended to the same list below.
            for (ClasseControle contem: classes) {
                if (mayContainInBlock(contem)) { list.add(contem.getId()); }
            }
        }
        b.append(",name:'" + c.getNome()+"'");
        String auxLayout = getAuxLayoutType(c);
        if (auxLayout != null) { b.append(",auxLayout:'" + auxLayout + "'"); }
        // Blocks have no place in the class tree, so they report the tree root as their parent.
        ClasseControle pai = (c instanceof ClasseBloco) ? classes.getRoot() : classes.getParent(c);
        if (pai != null) { b.append(",p:'"+ pai.getId() + "'"); }
        if (c.getTemFilhos()) { b.append(",container:true"); }
        if (c.getTemLayout()) { b.append(",layout:true"); }
        if (c.derivaDe("component/control/manager")) { b.append(",manager:true"); }
        // A null prefix or description is written as an empty string.
        b.append(String.format(",prefixo:'%s'", c.getPrefixo() == null ? "" : c.getPrefixo()));
        b.append(String.format(",descricao:\"%s\"", c.getDescricao() == null ? "" : c.getDescricao()));
        // Each allowed entry expands to its leaf descendants, so allowedClasses names concrete
        // classes rather than intermediate ones. Block entries in podeConter are left to
        // getBlocos.
        for (ClasseControle contem: c.getPodeConter()) {
            if (contem != null && !(contem instanceof ClasseBloco)) {
                findLeafControls(contem, list, classes, dbaccessConfig);
            }
        }
        if (list.size() > 0) {
            b.append(",allowedClasses:["+ StrLib.listToStr(list, ",", "'", "'") + "]");
        }
        List<UUID> listBlocks = getBlocos(c, aplicacao, classes, blocos);
        if (listBlocks.size() > 0) {
            b.append(",allowedBlocks:["+ StrLib.listToStr(listBlocks, ",", "'", "'") + "]");
        }
        // Properties whose names start with "z~" are never emitted. props:[ opens at the first
        // other property even if the dbaccess filter then drops all of them, which gives an empty
        // array. added controls the commas.
        boolean first = true;
        boolean added = false;
        String dbaccess = ApplicationDescription.getApplication(aplicacao).getDbaccess();
        for (ClassePropriedade p: c.getPropriedades(classes)) {
            if (p.getNome().startsWith("z~")) continue;
            if (first) { b.append(",props:["); first = false; }
            if (getDbaccess(p, dbaccess)) {
                if (added) b.append(","); 
                b.append(toJson(p));
                added = true;
            }
            
        } if (!first) { b.append("]"); }
        b.append("}");
        return b.toString();
    }

    /**
     * A property is kept when its dbaccess matches the application's, or when either value
     * compares equal to null under StrLib.equalsString. As a result, unmarked properties, and
     * every property in an unrestricted application, are kept.
     */
    private static boolean getDbaccess(ClassePropriedade p, String applicationAccess) {
        return StrLib.equalsString(p.getDbaccess(), applicationAccess) || StrLib.equalsString(p.getDbaccess(), null) ||  StrLib.equalsString(applicationAccess, null);
    }

    /**
     * Only containers get allowed blocks. newList is handed to checkBlock so that each block id
     * appears once.
     */
    private static List<UUID> getBlocos(ClasseControle c, String aplicacao, ClassesTree classes, List<ClasseBloco> blocos) {
        ArrayList<UUID> newList = new ArrayList<UUID>();
        if (c.getTemFilhos()) {
            for (ClasseBloco bloco: blocos) {
                if (checkBlock(c, bloco, aplicacao, classes, newList)) {
                    newList.add(bloco.getId());
                }
            }
        }
        return newList;
    }

    private static boolean checkBlock(ClasseControle c, ClasseBloco bloco, String aplicacao, ClassesTree classes, ArrayList<UUID> newList) {
        // A block qualifies when it has no application, belongs to this application, or belongs to
        // one in its references list. It must also pass mayContainBlock and must not already be
        // named in podeConter.
        List<String> list = ApplicationDescription.getApplication(aplicacao).getReferences(aplicacao);
        return 
            c != null &&
            bloco != null &&
            (bloco.getAplicacao() == null ||
             bloco.getAplicacao().equals(aplicacao) ||
             (list != null && list.contains(bloco.getAplicacao()))) &&
             mayContainBlock(c, bloco, classes) &&
            !c.getPodeConter().contains(bloco) &&
            !newList.contains(bloco.getId());
    }

    /**
     * Filter controls never accept blocks. Otherwise each component directly under the block's
     * root must have its class, or an ancestor of that class, among c's podeConter entries. A
     * block with no top-level components passes.
     */
    private static boolean mayContainBlock(ClasseControle c, ClasseBloco bloco, ClassesTree classes) {
        if (Filter.class.getName().equals(c.getClassName())) {
            return false;
        }
        ComponenteTree blocoControles = bloco.getComponentes();
        Componente root = blocoControles.findRoot();
        for (Componente blockControl: blocoControles) {
            if (blocoControles.getParent(blockControl) != null && blocoControles.getParent(blockControl).equals(root.getNome())) {
                boolean found = false;
                for (ClasseControle controle: c.getPodeConter()) {
                    if (controle != null) {
                        ClasseControle p;
                        UUID id = blockControl.getClasseControle().getId();
                        // Walks up the class tree by id until a match is found or the root's null
                        // parent is reached. Example: a component of class
                        // component/control/value/x matches a podeConter entry
                        // component/control/value at the second step.
                        while (id != null) {
                            ClasseControle parent = classes.find(ClasseControle.Filter.byId(id));
                            if (parent == null) {
                                // An id missing from the tree aborts with a RuntimeException
                                // instead of rejecting the block.
                                throw new RuntimeException("classes.xml não foi carregado corretamente");
                            }
                            // A component without a key never matches, so its block is rejected.
                            if (controle != null && blockControl.getKey() != null && controle.getId().equals(parent.getId())) {
                                found = true;
                                break;
                            }
                            p = classes.getParent(parent);
                            id = p == null ? null : p.getId();
                        }
                    }
                }
                if (!found) return false;
            }
        }
        return true;
    }

    /**
     * Recursive. The root, detected by reference identity with findRoot, contributes only its
     * children's objects joined by commas. Each other component becomes its class's UUID, its
     * nome, its cprops and its nested controls.
     */
    private static String listControlsToJson(ClasseBloco c, Componente cc, String aplicacao, boolean first) {
        List<Componente> children = c.getComponentes().findChildren(cc.getKey());
        StringBuilder sb = new StringBuilder();
        if (c.getComponentes().findRoot() != cc) {
            sb.append(String.format("id: '%s'", cc.getClasseControle().getId()));
            sb.append(",nome: " + StrLib.quoteString(cc.getNome()));
            sb.append(",cprops: [" + listPropertiestoJson(cc, aplicacao) + "]");
        }
        if (c.getComponentes().findRoot() != cc) {
            sb.append(",controls:[");
        }
        for (Componente b: children) {
            if (first) {
                sb.append("{" + listControlsToJson(c, b, aplicacao, true)+"}");
                first = false;
            } else {
                sb.append(",{" + listControlsToJson(c, b, aplicacao, true)+"}");
                first = false;
            }
        }
        if (c.getComponentes().findRoot() != cc) {
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Emits {id: property name, value} for each component property that passes the same dbaccess
     * filter used for class properties.
     */
    private static String listPropertiestoJson(Componente b, String aplicacao) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (IPropriedade p: b.getPropriedades()) {
            ClassePropriedade classePropriedade = p.getClassePropriedade();
                
            String dbaccess = ApplicationDescription.getApplication(aplicacao).getDbaccess();
            if (getDbaccess(classePropriedade, dbaccess)) {
                if (first) {
                    sb.append("{id:"+ StrLib.quoteString(classePropriedade.getNome())+", value:" + StrLib.quoteString(p.getValor()) +"}");
                    first = false;
                } else {
                    sb.append(",{id:"+ StrLib.quoteString(classePropriedade.getNome())+", value:" + StrLib.quoteString(p.getValor()) +"}");
                }
            }
        }
        return sb.toString();
    }

    /**
     * id is written as a bare number, and alteravel is true for every level except NAO_ALTERAVEL.
     * The text and event keys appear only when set, and options only when the list is non-empty.
     */
    private static String toJson(ClassePropriedade p) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("id:" + p.getId());
        sb.append(",nome:" + StrLib.quoteString(p.getNome()));
        sb.append(",tipo:" + StrLib.quoteString(p.getTipo()));
        sb.append(",def:" + StrLib.quoteString(p.getValorDefault()));
        sb.append(",req:" + p.isRequerido());
        sb.append(",multiline:" + p.hasMultipleLines());
        sb.append(",alteravel:" + (p.getNivelCustom() != NivelCustom.NAO_ALTERAVEL));
        if (p.isText()) { sb.append(",text: true"); }
        if (p.isEvent()) { sb.append(",event: true"); }
        sb.append(",description:" + StrLib.quoteString(p.getDescricao()));
        if (!p.getOpcoes().isEmpty()) {
            sb.append(",options:[");
            int i = 0;
            for (ClassePropriedadeOpcao cpi: p.getOpcoes()) {
                sb.append(i++ > 0 ? ",{" : "{");
                sb.append("value:" + StrLib.quoteString(cpi.getValor().toString()));
                sb.append(",description:" + StrLib.quoteString(cpi.getDescricao()));
                sb.append("}");
            } sb.append("]");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * The hidden-control check comes first, so a class deriving from both hiddenControl and
     * control/value yields null, and toJson then omits auxLayout. A null class yields CTL_NOP.
     */
    public static String getAuxLayoutType(ClasseControle classeControle) {
        if (classeControle == null) {
            return "CTL_NOP";
        }
        if (classeControle.derivaDe("component/hiddenControl")) {
            return null;
        } else if (
                classeControle.derivaDe("component/control/value") ||
                classeControle.derivaDe("component/editField") ||
                classeControle.derivaDe("component/viewField") ||
                classeControle.derivaDe("component/dataPanelField") ||
                classeControle.derivaDe("component/control/fileUpload")
            ) {
            return "CTL_FORM";
        } else if (classeControle.derivaDe("component/page")){
            return "CTL_PAGE";
        } else {
            return "CTL_NOP";
        }
    }

}
