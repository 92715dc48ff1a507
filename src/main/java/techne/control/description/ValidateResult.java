/*
 * Converts one row of string values into typed values according to the SQL type of each matching
 * column description, doing all the work in the constructor. Afterwards getTypedValues, getTypes
 * and getErrors return parallel arrays the same length as the input, and getErrors returns null
 * when no value failed. The invariantInputFormat flag chooses between invariant and
 * culture-specific number and date parsing in StrLib. The index is only stored and handed back by
 * getIndex.
 */
package techne.control.description;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;

import techne.StrLib;
import techne.data.description.IColumnDescription;
import techne.data.description.ITypeDescription;

/**
 * Value validation base.
 */
public class ValidateResult {

   final private String[] values;
   final private IColumnDescription[] columnDescriptions;
   final private boolean invariantInputFormat;
   final private int index;

   /**
    * Stays null until the first value fails; from then on it holds one slot per value, with null
    * for the values that converted.
    */
   private String[] errors = null;
   private int[] types = null;
   private Object[] typedValues = null;

   public ValidateResult(String[] values, IColumnDescription[] columnDescriptions, boolean invariantInputFormat) {
      this.values = values;
      this.columnDescriptions = columnDescriptions;
      this.invariantInputFormat = invariantInputFormat;
      this.index = 0;
      validate();
   }

   public ValidateResult(String[] values, IColumnDescription[] columnDescriptions, boolean invariantInputFormat,
         int index) {
      this.values = values;
      this.columnDescriptions = columnDescriptions;
      this.invariantInputFormat = invariantInputFormat;
      this.index = index;
      validate();
   }

   /**
    * True only if some slot holds a non-empty message, so an allocated array without any text
    * counts as no errors.
    */
   public boolean hasErrors() {
      if (this.errors != null) {
         for (int i = 0; i < this.errors.length; i++) {
            if (this.errors[i] != null && this.errors[i].length() > 0) {
               return true;
            }
         }
      }
      return false;
   }

   public String[] getErrors() {
      return this.errors;
   }

   public Object[] getTypedValues() {
      return this.typedValues;
   }

   public int[] getTypes() {
      return this.types;
   }

   public String[] getValues() {
      return this.values;
   }
   
   public int getIndex() {
      return this.index;
   }

   private void validate() {
      // There must be at least one column, and exactly as many columns as values, otherwise a
      // RuntimeException is thrown before any conversion starts.
      if (this.columnDescriptions.length == 0) {
         throw new RuntimeException("Não foi informado nenhum campo para o manager");
      }
      
      if (this.columnDescriptions.length != this.values.length) {
         throw new RuntimeException(String.format("São esperados valores para %d colunas (%s). Foram informados %d.",
               this.columnDescriptions.length, StrLib.arrayToStr(getColumnDescriptionsNames(this.columnDescriptions)),
               this.values.length));
      }

      String[] errors = null;

      Object[] typedValues = new Object[this.values.length];
      int[] types = new int[this.values.length];
      
      for (int i = 0; i < this.values.length; i++) {
         ITypeDescription type = this.columnDescriptions[i].getType();
         types[i] = type.getType();
         String error = null;

         // For VARCHAR, and likewise CLOB, an empty string becomes null, so "" and null are stored
         // alike; for example values {"abc", ""} for two VARCHAR columns give typed values {"abc",
         // null} and no errors.
         if (types[i] == Types.VARCHAR) {
            String s;
            if (this.values[i] != null && values[i].length() > 0) {
               s = this.values[i];
            } else {
               s = null;
            }
            if (error == null) {
               typedValues[i] = s;
            }
         } else if (types[i] == Types.NUMERIC || types[i] == Types.DECIMAL) {
            BigDecimal d;
            try {
               if (this.invariantInputFormat) {
                  d = StrLib.parseInvariantNumber(this.values[i]);
               } else {
                  d = StrLib.parseCultureNumber(this.values[i]);
               }
            } catch (ParseException e) {
               d = null;
               error = e.getMessage();
            }
            if (d != null) {
               d = d.scaleByPowerOfTen(0);
            }
            if (error == null) {
               typedValues[i] = d;
            }
         } else if (types[i] == Types.TIMESTAMP) {
            // A null or empty date is left as null with no error; a non-empty value that the
            // parser returns null for is reported as an invalid date.
            if (this.values[i] != null && this.values[i].length() > 0) {
               Date d;
               if (this.invariantInputFormat) {
                  d = StrLib.parseInvariantDate(this.values[i]);
               } else {
                  d = StrLib.parseCultureDate(this.values[i]);
               }
               if (d == null) {
                  error = "Data inválida";
               }
               if (error == null) {
                  typedValues[i] = new Timestamp(d.getTime());
               }
            }
         } else if (types[i] == Types.CLOB) {
            String s;
            if (this.values[i] != null && values[i].length() > 0) {
               s = this.values[i];
            } else {
               s = null;
            }
            if (error == null) {
               typedValues[i] = s;
            }
         } else {
            // Any other SQL type is rejected with a message built from the type description's
            // string form, and its typed value is null.
            error = type + " não é suportado";
            typedValues[i] = null;
         }

         if (error != null) {
            if (errors == null) {
               errors = new String[this.values.length];
            }
            errors[i] = error;
         }
      }

      this.errors = errors;
      this.typedValues = typedValues;
      this.types = types;
   }

   /**
    * A null description leaves a null name in the array used for the count-mismatch message.
    */
   private static String[] getColumnDescriptionsNames(IColumnDescription[] columnDescriptions) {
      String[] names = new String[columnDescriptions.length];
      for (int i = 0; i < columnDescriptions.length; i++) {
         if (columnDescriptions[i] != null) {
            names[i] = columnDescriptions[i].getId();
         }
      }
      return names;
   }
}
