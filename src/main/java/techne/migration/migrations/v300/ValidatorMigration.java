/*
 * Folds the minLength, maxLength and required entries of a control's property map into call
 * strings appended to its "validators" value, and removes those source keys. Each appended call
 * ends with ';' so the pieces stay separated. The ClassesTree and ClasseControle parameters are
 * not read.
 */
package techne.migration.migrations.v300;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.migration.IMigration;
import techne.migration.annotations.ClasseControleNotNull;

/**
 * Esta migração remove da lista de propriedades as propriedades <b>required</b>, <b>maxLength</b> e <b>minLength</b> e suas implementações são movidas para a lista dos
 * validators.
 *
 */
@ClasseControleNotNull
public class ValidatorMigration implements IMigration {
    private static Logger logger = LoggerFactory.getLogger(ValidatorMigration.class.getName());

    /** {@inheritDoc} */
    @Override
    public void apply(Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
            // Removed here, so the key is put back only at the end, and only when the result is
            // non-empty.
            String validators = propriedades.remove("validators");

            if(validators == null) {
                    validators = "";
            } else {
                    validators = validators.trim();

                    int index = validators.length() - 1;

                    // Adds a separator unless the trimmed text is empty or already ends with ';',
                    // so "a()" becomes "a();".
                    if(index > -1 && validators.charAt(index) != ';') {
                            validators += ";";
                    }
            }

            // minLength e maxLength
            {
                    String minLength = propriedades.remove("minLength");
                    String maxLength = propriedades.remove("maxLength");

                    if(minLength != null || maxLength != null) {
                            int min = minLength == null ? 0 : Integer.valueOf(minLength);
                            // A missing bound defaults to 0 or Integer.MAX_VALUE, so maxLength
                            // "10" alone gives this.length(0,10);.
                            int max = maxLength == null ? Integer.MAX_VALUE : Integer.valueOf(maxLength);

                            validators += "this.length(" + min + "," + max + ");";

                            logger.info("Colocando this.length();");
                    }
            }

            // required
            if(propriedades.remove("required") != null) {
                    validators += "this.required();";
            }

            // A blank or absent validators value with nothing appended leaves the key removed.
            if(!"".equals(validators)) {
                    propriedades.put("validators", validators);
            }
    }
}
