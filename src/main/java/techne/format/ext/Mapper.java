package techne.format.ext;

import java.util.Map;

import techne.StrLib;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes.DataTypeEnum;
import techne.format.ext.pojo.layout.LayoutTypeConfig.BoxAlignEnum;
import techne.format.ext.pojo.layout.LayoutTypeConfig.BoxPackEnum;
import techne.format.ext.pojo.layout.LayoutTypeConfig.LayoutTypeEnum;

/**
 * Mapper via pojo
 */
public class Mapper {

    /**
     * Construtor
     */
    public Mapper(Componente componente) {
        // Every instance getter delegates to the static form with this component, so it is the
        // only source of property values.
        _componente = componente;
    }

    /**
     * Construtor
     */
    public Mapper(Map<String, String> properties) {
        // The map is kept by reference, so later changes to it show in later lookups. A null map
        // makes every property read as absent.
        _componente = new ComponenteWrapper(properties);
    }

    /**
     * Indica se componente possui a propriedade definida
     * @param nome atributo.
     * @return true caso componente possua a propriedade
     * @see #contains(Componente, Object)
     */
    public boolean contains(Object nome) {
        return Mapper.contains(_componente, nome);
    }

    /**
     * Pega o valor inteiro de uma propriedade de um componente
     * @param nome atributo.
     * @return valor inteiro.
     * @see #getInteger(Componente, Object)
     */
    public Integer getInteger(Object nome) {
        return Mapper.getInteger(_componente, nome);
    }

    /**
     * Pega o valor inteiro de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor inteiro caso o atributo nao esteja definido
     * @return valor inteiro.
     * @see #getInteger(Componente, Object, Integer)
     */
    public Integer getInteger(Object nome, Integer defaultValue) {
        return Mapper.getInteger(_componente, nome, defaultValue);
    }

    /**
     * Pega o valor float de uma propriedade de um componente
     * @param nome atributo.
     * @return valor float.
     * @see #getFloat(Componente, Object)
     */
    public Float getFloat(Object nome) {
        return Mapper.getFloat(_componente, nome);
    }

    /**
     * Pega o valor float de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor float caso o atributo nao esteja definido
     * @return valor float.
     * @see #getFloat(Componente, Object, Float)
     */
    public Float getFloat(Object nome, Float defaultValue) {
        return Mapper.getFloat(_componente, nome, defaultValue);
    }

    /**
     * Pega o valor boolean de uma propriedade de um componente
     * @param nome atributo.
     * @return valor boolean.
     * @see #getBoolean(Componente, Object)
     */
    public Boolean getBoolean(Object nome) {
        return Mapper.getBoolean(_componente, nome);
    }

    /**
     * Pega o valor boolean de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return valor boolean.
     * @see #getBoolean(Componente, Object, Boolean)
     */
    public Boolean getBoolean(Object nome, Boolean defaultValue) {
        return Mapper.getBoolean(_componente, nome, defaultValue);
    }

    /**
     * Pega o valor string de uma propriedade de um componente
     * @param nome atributo.
     * @return valor string.
     * @see #getString(Componente, Object)
     */
    public String getString(Object nome) {
        return Mapper.getString(_componente, nome);
    }

    /**
     * Pega o valor string de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return valor string.
     * @see #getString(Componente, Object, String)
     */
    public String getString(Object nome, String defaultValue) {
        return Mapper.getString(_componente, nome, defaultValue);
    }

    /**
     * Pega o valor string[] de uma propriedade de um componente
     * @param nome atributo.
     * @return valor string[].
     * @see #getStringArray(Componente, Object, String)
     */
    public String[] getStringArray(Object nome) {
        // Without a default, an absent property gives an empty array, never null.
        return Mapper.getStringArray(_componente, nome, null);
    }

    /**
     * Pega o valor string[] de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return valor string[].
     * @see #getStringArray(Componente, Object, String)
     */
    public String[] getStringArray(Object nome, String defaultValue) {
        return Mapper.getStringArray(_componente, nome, defaultValue);
    }

    /**
     * Pega o enum de tipos de dados de uma propriedade de um componente
     * @param nome atributo.
     * @return valor enum.
     * @see #getDataType(Componente, Object)
     */
    public DataTypeEnum getDataType(Object nome) {
        return Mapper.getDataType(_componente, nome);
    }

    /**
     * Pega o enum de tipos de dados de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return valor enum.
     * @see #getDataType(Componente, Object, DataTypeEnum)
     */
    public DataTypeEnum getDataType(Object nome, DataTypeEnum defaultValue) {
        return Mapper.getDataType(_componente, nome, defaultValue);
    }

    /**
     * Pega o tipo de layout de uma propriedade de um componente
     * @param nome atributo.
     * @return tipo de layout.
     * @see #getLayoutType(Componente, Object)
     */
    public LayoutTypeEnum getLayoutType(Object nome) {
        return Mapper.getLayoutType(_componente, nome);
    }

    /**
     * Pega o tipo de layout de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return tipo de layout.
     * @see #getLayoutType(Componente, Object, LayoutTypeEnum)
     */
    public LayoutTypeEnum getLayoutType(Object nome, LayoutTypeEnum defaultValue) {
        return Mapper.getLayoutType(_componente, nome, defaultValue);
    }

    /**
     * Pega o tipo de BoxPack de uma propriedade de um componente
     * @param nome atributo.
     * @return tipo de boxPack.
     * @see #getBoxPack(Componente, Object)
     */
    public BoxPackEnum getBoxPack(Object nome) {
        return Mapper.getBoxPack(_componente, nome);
    }

    /**
     * Pega o tipo de BoxPack de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return tipo de boxPack.
     * @see #getBoxPack(Componente, Object, BoxPackEnum)
     */
    public BoxPackEnum getBoxPack(Object nome, BoxPackEnum defaultValue) {
        return Mapper.getBoxPack(_componente, nome, defaultValue);
    }

    /**
     * Pega o tipo de BoxAlign de uma propriedade de um componente
     * @param nome atributo.
     * @return tipo de BoxAlign.
     * @see #getBoxAlign(Componente, Object)
     */
    public BoxAlignEnum getBoxAlign(Object nome) {
        return Mapper.getBoxAlign(_componente, nome);
    }

    /**
     * Pega o tipo de BoxAlign de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return tipo de BoxAlign.
     * @see #getBoxAlign(Componente, Object, BoxAlignEnum)
     */
    public BoxAlignEnum getBoxAlign(Object nome, BoxAlignEnum defaultValue) {
        return Mapper.getBoxAlign(_componente, nome, defaultValue);
    }

    /**
     * Pega um objeto generico de uma propriedade de um componente
     * @param nome atributo.
     * @return valor de retorno.
     * @see #getObject(Componente, Object, Class)
     */
    public Object getObject(Object nome, Class<Object> type) {
        return Mapper.getObject(_componente, nome, type);
    }

    /**
     * Pega um objeto generico de uma propriedade de um componente
     * @param nome atributo.
     * @param defaultValue valor de retorno.
     * @return valor de retorno.
     * @see #getObject(Componente, Object, Class, Object)
     */
    public Object getObject(Object nome, Class<Object> type, DataTypeEnum defaultValue) {
        return Mapper.getObject(_componente, nome, type, defaultValue);
    }

    /**
     * Indica se o componente possui a(s) propriedade(s) definida(s)
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return true caso componente possua a propriedade
     */
    public static boolean contains(Componente componente, Object nome) {
        // An array is true as soon as any one of its names is present. An empty array, or a name
        // that is neither String nor String[], gives false.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                if (contains(componente, n)) return true;
            }
        } else if (nome instanceof String) {
            // A sentinel default of the form '[name]' separates an absent property from a present
            // one; for 'width' it is '[width]'. A property whose stored text is exactly that
            // sentinel reads as absent. So does one that StrLib.isEmpty rejects, because getString
            // then returns the sentinel.
            String def = "[" + nome.toString() + "]";
            String p = getString(componente, nome, def);
            return p != null && !p.equals(def);
        }
        return false;
    }

    /**
     * Pega o valor inteiro de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor inteiro.
     * @see #getInteger(Componente, Object, Integer)
     */
    public static Integer getInteger(Componente componente, Object nome) {
        return Mapper.getInteger(componente, nome, null);
    }

    /**
     * Pega o valor inteiro de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue valor inteiro caso o atributo nao esteja definido
     * @return valor inteiro.
     */
    public static Integer getInteger(Componente componente, Object nome, Integer defaultValue) {
        // With several names, the first non-null result wins. Each name is read without the
        // default, so every name is tried in turn. If every name misses, the result is the
        // default.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                Integer r = Mapper.getInteger(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        // A name that is neither String nor String[] fails here with ClassCastException.
        String value = componente.getPropriedade((String)nome);
        // Every character other than digits and '-' is removed before parsing: '120px' gives 120
        // and '1.200' gives 1200. If no parsable digits remain, as with 'auto', it throws
        // NumberFormatException; it also throws for values beyond int range.
        return StrLib.isEmpty(value)? defaultValue: new Integer(value.replaceAll("[^0-9\\-]", ""));
    }

    /**
     * Pega o valor float de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor float.
     * @see #getFloat(Componente, Object, Float)
     */
    public static Float getFloat(Componente componente, Object nome) {
        return getFloat(componente, nome, null);
    }

    /**
     * Pega o valor float de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue valor float caso o atributo nao esteja definido
     * @return valor float.
     * @see #getFloat(Componente, Object)
     */
    public static Float getFloat(Componente componente, Object nome, Float defaultValue) {
        // Same name-list rule as getInteger: first non-null wins, and the default when all miss.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                Float r = getFloat(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        String value = componente.getPropriedade((String)nome);
        // Digits, '-' and '.' are kept: '12.5px' gives 12.5. A comma is dropped, so '1,5' gives
        // 15. Text with nothing left, as with 'auto', throws NumberFormatException.
        return StrLib.isEmpty(value)? defaultValue: new Float(value.replaceAll("[^0-9\\-\\.]", ""));
    }

    /**
     * Pega o valor boolean de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor boolean.
     * @see #getBoolean(Componente, Object, Boolean)
     */
    public static Boolean getBoolean(Componente componente, Object nome) {
        return Mapper.getBoolean(componente, nome, null);
    }

    /**
     * Pega o valor boolean de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue valor de retorno.
     * @return valor boolean.
     */
    public static Boolean getBoolean(Componente componente, Object nome, Boolean defaultValue) {
        // Same name-list rule as getInteger.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                Boolean r = Mapper.getBoolean(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        String value = componente.getPropriedade((String)nome);
        if (StrLib.isEmpty(value)) return defaultValue;
        // Only S, TRUE, N and FALSE are accepted, in any case. Anything else, such as 'yes' or
        // '1', throws IllegalStateException and does not fall back to the default.
        if (value.equalsIgnoreCase("S") ||
                value.equalsIgnoreCase("TRUE")) {
            return true;
        }
        else if (value.equalsIgnoreCase("N") ||
                value.equalsIgnoreCase("FALSE")) {
            return false;
        }
        throw new IllegalStateException("Valor: '" + value + "', cadastrado para a propriedade " + nome + " é inválido!");
    }

    /**
     * Pega o valor string de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor string.
     * @see #getString(Componente, Object, String)
     */
    public static String getString(Componente componente, Object nome) {
        return Mapper.getString(componente, nome, null);
    }

    /**
     * Pega o valor string de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue valor de retorno.
     * @return valor string.
     */
    public static String getString(Componente componente, Object nome, String defaultValue) {
        // Same name-list rule as getInteger. contains relies on this returning the default for an
        // absent name.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                String r = Mapper.getString(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        String value = componente.getPropriedade((String)nome);
        // The value is returned as stored, with no trimming or conversion.
        return StrLib.isEmpty(value)? defaultValue: value;
    }

    /**
     * Pega o valor string[] de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue valor de retorno
     * @return valores separados por virgula.
     * @see #getString(Componente, Object, String)
     */
    private  static String[] getStringArray(Componente componente, Object nome, String defaultValue) {
        // Splits on bare commas with no trimming: 'a, b' gives ['a', ' b']. String.split drops
        // trailing empty pieces, so 'a,b,' gives two elements. With no value and no default, the
        // result is an empty array, not null.
        String r = Mapper.getString(componente, nome, defaultValue);
        if (r != null)
            return r.split(",");
        return new String[0];
    }

    /**
     * Pega o enum de tipos de dados de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor enum.
     * @see #getDataType(Componente, Object, DataTypeEnum)
     */
    public static DataTypeEnum getDataType(Componente componente, Object nome) {
        return Mapper.getDataType(componente, nome, (DataTypeEnum)null);
    }

    /**
     * Pega o tipo de layout de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return tipo de layout.
     * @see #getLayoutType(Componente, Object, LayoutTypeEnum)
     */
    public static LayoutTypeEnum getLayoutType(Componente componente, Object nome) {
        return Mapper.getLayoutType(componente, nome, null);
    }

    /**
     * Pega o tipo de layout de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue tipo de layout caso o atributo nao esteja definido
     * @return tipo de layout.
     */
    public static LayoutTypeEnum getLayoutType(Componente componente, Object nome, LayoutTypeEnum defaultValue) {
        // Same name-list rule as getInteger.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                LayoutTypeEnum r = Mapper.getLayoutType(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        String value = componente.getPropriedade((String)nome);
        // The value is lowercased before fromString, so the case of the stored text does not
        // matter.
        return StrLib.isEmpty(value)? defaultValue: LayoutTypeEnum.fromString(value.toLowerCase());
    }

    /**
     * Pega o valor boxPack de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor boxPack.
     * @see #getBoxPack(Componente, Object, BoxPackEnum)
     */
    public static BoxPackEnum getBoxPack(Componente componente, Object nome) {
        return Mapper.getBoxPack(componente, nome, null);
    }

    /**
     * Pega o valor boxPack de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue valor boxPack caso o atributo nao esteja definido
     * @return valor boxPack.
     */
    public static BoxPackEnum getBoxPack(Componente componente, Object nome, BoxPackEnum defaultValue) {
        // Same name-list rule as getInteger.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                BoxPackEnum r = Mapper.getBoxPack(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        String value = componente.getPropriedade((String)nome);
        // Enum.valueOf needs an exact constant name, so after lowercasing only all-lowercase
        // constants can match. Any other text throws IllegalArgumentException.
        return StrLib.isEmpty(value)? defaultValue: BoxPackEnum.valueOf(value.toLowerCase());
    }

    /**
     * Pega o valor boxAlign de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor boxAlign.
     * @see #getBoxAlign(Componente, Object, BoxAlignEnum)
     */
    public static BoxAlignEnum getBoxAlign(Componente componente, Object nome) {
        return Mapper.getBoxAlign(componente, nome, null);
    }

    /**
     * Pega o valor boxAlign de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue default
     * @return valor boxAlign.
     * @see #getBoxAlign(Componente, Object)
     */
    public static BoxAlignEnum getBoxAlign(Componente componente, Object nome, BoxAlignEnum defaultValue) {
        // Same name-list rule as getInteger.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                BoxAlignEnum r = Mapper.getBoxAlign(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        String value = componente.getPropriedade((String)nome);
        // As with getBoxPack, only all-lowercase constant names can match; other text throws
        // IllegalArgumentException.
        return StrLib.isEmpty(value)? defaultValue: BoxAlignEnum.valueOf(value.toLowerCase());
    }

    /**
     * Pega o enum de tipos de dados de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue valor de retorno.
     * @return valor enum.
     * @see #getDataType(Componente, Object)
     */
    public static DataTypeEnum getDataType(Componente componente, Object nome, DataTypeEnum defaultValue) {
        // Same name-list rule as getInteger.
        if (nome instanceof String[]) {
            for (String n : (String[]) nome) {
                DataTypeEnum r = Mapper.getDataType(componente, n, null);
                if (r != null) return r;
            }
            return defaultValue;
        }
        String value = componente.getPropriedade((String)nome);
        // Lowercased before fromString, as in getLayoutType.
        return StrLib.isEmpty(value)? defaultValue: DataTypeEnum.fromString(value.toLowerCase());
    }

    /**
     * Pega um objeto generico de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @return valor de retorno.
     * @see #getObject(Componente, Object, Class, Object)
     */
    public static Object getObject(Componente componente, Object nome, Class<Object> type) {
        return Mapper.getObject(componente, nome, type, (Object)null);        
    }

    /**
     * Pega um objeto generico de uma propriedade de um componente
     * @param componente componente
     * @param nome atributo(s) (String ou String[]).
     * @param defaultValue objeto default
     * @return valor de retorno.
     * @see #getObject(Componente, Object, Class)
     */
    public static Object getObject(Componente componente, Object nome, Class<Object> type, Object defaultValue) {
        // Dispatch is by the requested class. Only Integer, Boolean, String and DataTypeEnum are
        // handled; any other type throws RuntimeException. The default must be an instance of the
        // matching type or the cast throws ClassCastException. For String, any object is accepted
        // and converted with toString.
        if (Integer.class.isAssignableFrom(type)) {
            return getInteger(componente, nome, (Integer)defaultValue);
        }
        else if (Boolean.class.isAssignableFrom(type)) {
            return getBoolean(componente, nome, (Boolean)defaultValue);
        }
        else if (String.class.isAssignableFrom(type)) {
            return getString(componente, nome, defaultValue == null? null: defaultValue.toString());
        }
        else if (DataTypeEnum.class.isAssignableFrom(type)) {
            return getDataType(componente, nome, (DataTypeEnum)defaultValue);
        }
        throw new RuntimeException("Tentando pegar tipo desconhecido");
    }

    /**
     * Componente
     */
    protected Componente _componente;

    /**
     * Empacota o map dentro de um componente
     */
    private class ComponenteWrapper extends Componente {

        /**
         * Propriedades
         */
        private Map<String, String> _properties;

        /**
         * Construtor
         */
        public ComponenteWrapper(Map<String, String> properties) {
            _properties = properties;
        }

        @Override
        public String getPropriedade(String nome) {
            // A null map, a missing key and a key mapped to null all read as null, which the
            // getters treat as undefined.
            return _properties != null && _properties.containsKey(nome)? _properties.get(nome): null;
        }

    }

}
