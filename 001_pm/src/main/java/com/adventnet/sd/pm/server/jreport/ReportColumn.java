package com.adventnet.sd.pm.server.jreport;

import com.adventnet.ds.query.Column;

/**
 * One column of a designed report: its heading, the report expression giving its
 * value (for example "$F{PATCHID}"), its Java type and the query column it comes from.
 */
public class ReportColumn
{
    private String displayName;
    private String valueField;
    private Class dataType = String.class;
    private Column srcColumn;
    /** True for a column the report groups its rows by; the current reports group by none. */
    boolean groupByColumn = false;

    public ReportColumn()
    {
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setValueField(String valueField)
    {
        this.valueField = valueField;
    }

    public Object getValueField()
    {
        return this.valueField;
    }

    public void setDataType(Class dataType)
    {
        this.dataType = dataType;
    }

    public Class getDataType()
    {
        return this.dataType;
    }

    public void setSrcColumn(Column srcColumn)
    {
        this.srcColumn = srcColumn;
    }

    public Column getSrcColumn()
    {
        return this.srcColumn;
    }

    public boolean isGroupByColumn()
    {
        return this.groupByColumn;
    }
}
