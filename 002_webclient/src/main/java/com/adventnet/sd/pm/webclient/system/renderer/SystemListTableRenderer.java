/*
 * Turns each system list cell and header into a Properties map for the web table. Each cell's
 * value goes under VALUE, or an empty string when it is null. LastScanned values, held as epoch
 * milliseconds, are first turned into a Date. SystemName cells also carry the row's column 0 as
 * DEVICEID. Headers pass the column name through unchanged.
 */
package com.adventnet.sd.pm.webclient.system.renderer;

import com.adventnet.webclient.components.table.TableRenderer;
import com.adventnet.webclient.components.table.ViewColumn;

import java.util.Calendar;
import java.util.Properties;

public class SystemListTableRenderer extends TableRenderer {
 
    public Properties renderCell(com.adventnet.idioms.tablenavigator.TableNavigatorModel tableModel, int rowIndex, int columnIndex, ViewColumn viewColumn) {
        Properties cellProperties = new Properties();
        String headerName = tableModel.getColumnName(columnIndex);
        Object value = tableModel.getValueAt(rowIndex, columnIndex);

        if (headerName.equals("LastScanned")) {
            if (value!=null){
                Calendar c = Calendar.getInstance();
                // The value's string form must parse as a long, else NumberFormatException is
                // thrown; for example 60000 becomes one minute after the epoch.
                c.setTimeInMillis(Long.parseLong(value.toString()));
                value = c.getTime();
            }
        }
        
        if (headerName.equals("SystemName")) {
            // The device id is read by position, so column 0 must hold it.
            Object deviceId = tableModel.getValueAt(rowIndex, 0);
            cellProperties.put("DEVICEID", deviceId);
        }
        
        if (value != null) {
            cellProperties.put("VALUE", value);
        } else {
            cellProperties.put("VALUE", "");
        }
        
        return cellProperties;
    }

    public Properties renderHeader(ViewColumn viewColumn) {
        Object transformedHeader = null;
        String columnName = viewColumn.getColumnName();
        transformedHeader = columnName;

        Properties headerProperties = null;
        if (headerProperties == null) {
            headerProperties = new Properties();
        }
        headerProperties.put("HEADER", transformedHeader);
        return headerProperties;
    }
}
