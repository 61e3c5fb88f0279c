/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Reads and writes the table systemConfiguration (name, sValue, bValue): a text
 * value in sValue, a binary value in bValue. The table holds one scope, the default one. A missing
 * connection or table fails with Spring's unchecked DataAccessException.
 */
package com.hp.systinet.configuration.db;

import com.hp.systinet.configuration.BinaryValueHolder;
import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.util.BinaryValueHolderImpl;
import com.systinet.utils.rdbms.core.SequenceBooker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DBConfigurationImpl implements DBConfiguration {

    private final ScopeFactory scopes;
    private JdbcTemplate jdbcTemplate = new JdbcTemplate();
    private SequenceBooker sequenceBooker;

    public DBConfigurationImpl(ScopeFactory scopes) {
        this.scopes = scopes;
    }

    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * Sequence numbers are booked through it; this stand-in keeps no sequences of its own.
     */
    public void setSequenceBooker(SequenceBooker sequenceBooker) {
        this.sequenceBooker = sequenceBooker;
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * A text value as a String, a binary value as a BinaryValueHolder.
     */
    private final RowMapper<Object> valueMapper = new RowMapper<Object>() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            String text = rs.getString("sValue");
            byte[] bytes = rs.getBytes("bValue");
            return text == null && bytes != null ? binary(rs.getString("name"), bytes) : text;
        }
    };

    public Object getProperty(String name) {
        List<Object> values = jdbcTemplate.query(
                "select name, sValue, bValue from systemConfiguration where name = ?", valueMapper, name);
        return values.isEmpty() ? null : values.get(0);
    }

    public void setProperty(String name, Object value) {
        setProperty(scopes.getDefaultScope(), name, value);
    }

    public void setProperty(Scope scope, String name, Object value) {
        removeProperty(scope, name);
        if (value instanceof BinaryValueHolder) {
            jdbcTemplate.update("insert into systemConfiguration (name, bValue) values (?, ?)",
                    name, ((BinaryValueHolder) value).getBytes());
        } else if (value != null) {
            jdbcTemplate.update("insert into systemConfiguration (name, sValue) values (?, ?)", name, value.toString());
        }
    }

    public void removeProperty(Scope scope, String name) {
        jdbcTemplate.update("delete from systemConfiguration where name = ?", name);
    }

    public void clear() {
        jdbcTemplate.update("delete from systemConfiguration");
    }

    public void iterateAll(PropertyCallbackProcessor processor) {
        // All rows are read before the first call, so the processor may change the table.
        List<Map.Entry<String, Object>> rows = jdbcTemplate.query(
                "select name, sValue, bValue from systemConfiguration order by name",
                (rs, rowNum) -> new AbstractMap.SimpleEntry<String, Object>(rs.getString("name"), valueMapper.mapRow(rs, rowNum)));
        for (Map.Entry<String, Object> row : rows) {
            processor.onProperty(scopes.getDefaultScope(), row.getKey(), row.getValue());
        }
    }

    /**
     * A binary value read from the table is held in a temporary file, its source.
     */
    private static BinaryValueHolder binary(String name, byte[] bytes) {
        try {
            File f = File.createTempFile("cfg-", ".bin");
            f.deleteOnExit();
            Files.write(f.toPath(), bytes);
            return new BinaryValueHolderImpl(f.toURI().toURL());
        } catch (IOException e) {
            throw new ConfigurationException("Cannot keep the binary value of " + name, e);
        }
    }
}
