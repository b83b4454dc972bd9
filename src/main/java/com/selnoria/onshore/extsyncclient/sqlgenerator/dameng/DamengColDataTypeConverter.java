/*
 * Maps a MySQL column type to a Dameng column type. It returns an empty Optional when the input is
 * null or the MySQL type name is not recognised. Several MySQL types fold into one Dameng type,
 * such as every integer width up to INT, or every BLOB and TEXT size. Only decimal-like and
 * character types keep their length and precision arguments.
 */
package com.selnoria.onshore.extsyncclient.sqlgenerator.dameng;

import com.github.wz2cool.canal.utils.converter.IColDataTypeConverter;
import com.github.wz2cool.canal.utils.model.MysqlDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.sf.jsqlparser.statement.create.table.ColDataType;

public class DamengColDataTypeConverter implements IColDataTypeConverter {

    @Override
    public Optional<ColDataType> convert(ColDataType mysqlColDataType) {
        if (mysqlColDataType == null) {
            return Optional.empty();
        }
        // The name is resolved through MysqlDataType. A name it does not know ends the conversion
        // with an empty Optional.
        Optional<MysqlDataType> mysqlDataTypeOptional = MysqlDataType.getDataType(mysqlColDataType.getDataType());
        if (!mysqlDataTypeOptional.isPresent()) {
            return Optional.empty();
        }
        ColDataType colDataType = getDamengColDataType(mysqlDataTypeOptional.get(), mysqlColDataType.getArgumentsStringList());
        return Optional.of(colDataType);
    }

    private ColDataType getDamengColDataType(final MysqlDataType mysqlDataType, final List<String> argumentsStringList) {
        ColDataType result = new ColDataType();
        // A null argument list is treated as empty, so the addAll calls below never receive null.
        List<String> useArgumentsStringList = argumentsStringList == null ? new ArrayList<>() : argumentsStringList;
        // Starts empty for every type. Types that do not copy arguments lose them, so INT(11)
        // becomes plain INT.
        List<String> argStrings = new ArrayList<>();
        switch (mysqlDataType) {
            case BIT:
                result.setDataType(DamengDataType.BIT.getText());
                break;
            case TINYINT:
                result.setDataType(DamengDataType.TINYINT.getText());
                break;
            case SMALLINT:
                result.setDataType(DamengDataType.SMALLINT.getText());
                break;
            case MEDIUMINT:
            case INT:
            case INTEGER:
                result.setDataType(DamengDataType.INT.getText());
                break;
            case BIGINT:
                result.setDataType(DamengDataType.BIGINT.getText());
                break;
            case FLOAT:
            case DOUBLE:
            case DECIMAL:
                // FLOAT and DOUBLE become DECIMAL and keep their arguments, so DOUBLE(10,2)
                // becomes DECIMAL(10,2). A FLOAT with no arguments becomes DECIMAL with none.
                result.setDataType(DamengDataType.DECIMAL.getText());
                argStrings.addAll(useArgumentsStringList);
                break;
            case DATE:
                result.setDataType(DamengDataType.DATE.getText());
                break;
            case DATETIME:
            case TIMESTAMP:
                result.setDataType(DamengDataType.TIMESTAMP.getText());
                break;
            case TIME:
                result.setDataType(DamengDataType.TIME.getText());
                break;
            case CHAR:
            case VARCHAR:
                // CHAR is widened to VARCHAR with the same length, so CHAR(8) becomes VARCHAR(8).
                result.setDataType(DamengDataType.VARCHAR.getText());
                argStrings.addAll(useArgumentsStringList);
                break;
            case TINYBLOB:
            case BLOB:
            case MEDIUMBLOB:
            case LONGBLOB:
                result.setDataType(DamengDataType.BLOB.getText());
                break;
            case TINYTEXT:
            case TEXT:
            case MEDIUMTEXT:
            case LONGTEXT:
                result.setDataType(DamengDataType.TEXT.getText());
                break;
            default:
                // A recognised but unmapped type still returns a present Optional whose data type
                // is null.
                result.setDataType(null);
                break;
        }
        result.setArgumentsStringList(argStrings);
        return result;
    }
}
