/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A configuration kept in the database table
 * systemConfiguration (name, sValue, bValue).
 */
package com.hp.systinet.configuration.db;

import com.hp.systinet.configuration.Configuration;

import org.springframework.jdbc.core.JdbcTemplate;

public interface DBConfiguration extends Configuration {

    JdbcTemplate getJdbcTemplate();
}
