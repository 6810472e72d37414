/*
 * A read-only form field row whose getters return each stored value unchanged, null included for
 * the String fields.
 */
package data;

/**
 * 表单中的一个字段（流程表单、子表等的 data 中的一行）
 */
public class customFieldData {
    private String name;
    private String caption;
    private String type;
    /**
     * The only int field, so unlike the others it cannot hold null or raw text; if never assigned
     * it reads 0.
     */
    private int required;
    private String editable;
    private String express;
    private String value;
    private String valueText;

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }

    public String getType() {
        return type;
    }

    public int getRequired() {
        return required;
    }

    public String getEditable() {
        return editable;
    }

    public String getExpress() {
        return express;
    }

    public String getValue() {
        return value;
    }

    public String getValueText() {
        return valueText;
    }
}
