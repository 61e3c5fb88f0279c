/*
 * Checks that the host and port in providerUrl accept a TCP connection within 10 seconds, but only
 * when accountType is "ldap". Every failure is shown through Message.showGuiMessage as a warning
 * and also logged as one, and the task never throws for a failed check. A successful connection
 * produces no output.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.ifwk.util.Message;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that checks the liveness of the given LDAP server.
 */
public class LdapValidateTask extends Task {

    private static final String LDAP_IDENTIFIER = "ldap";
    private static final String LDAP_URL_PREFIX = "ldap:";
    private static final String LDAPS_URL_PREFIX = "ldaps:";
    
    private String initialcontextFactory;
    private String providerUrl;
    private String securityAuthentication;
    private String securityPrincipal;
    private String securityCredentials;
    private String accountType;

    public void execute() throws BuildException {

        // Any other account type, including an unset one, skips the check entirely.
        if (!LDAP_IDENTIFIER.equals(accountType)) {
            return;
        }

        try {
            String strUri = providerUrl.trim();
			URI ldapUri = new URI(strUri);
            String host = ldapUri.getHost();
            int port = ldapUri.getPort();
            if (port == -1) {
                if (strUri.startsWith(LDAP_URL_PREFIX)) {
                    port = 389;
                }
                if (strUri.startsWith(LDAPS_URL_PREFIX)) {
                    port = 636;
                }
            }

            if (port == -1 || host == null || "".equals(host)) {
                Message.showGuiMessage(new L10nIFTask("LDAP_CONNECTION_NOT_VALIDATED").toString(), Message.MessageType.TYPE_WARNING);
                String logMess = Message.getPrefixedMessage(new L10nIFTask("LDAP_CONNECTION_NOT_VALIDATED").toString(), Message.MessageType.TYPE_WARNING);
                // The log priority is the ordinal of the message type, so the position of the enum
                // constant is passed to Ant as the priority level.
                log(logMess, Message.MessageType.TYPE_WARNING.ordinal());
                return;
            }

            // try-with-resources closes the socket whether or not the connection succeeds.
            try (Socket conn = new Socket()) {
                // The connect timeout is 10000 ms. An unresolved host name surfaces here as an
                // UnknownHostException.
                conn.connect(new InetSocketAddress(host, port), 10000);
            } catch (SocketTimeoutException ex) {
				Message.showGuiMessage(new L10nIFTask("LDAP_TCP_CONNECTION_FAILURE").toString(), Message.MessageType.TYPE_WARNING);
                String logMess = Message.getPrefixedMessage(new L10nIFTask("LDAP_TCP_CONNECTION_FAILURE").toString(), Message.MessageType.TYPE_WARNING);
                log(logMess, Message.MessageType.TYPE_WARNING.ordinal());
            } catch (ConnectException ex) {
				Message.showGuiMessage(new L10nIFTask("LDAP_TCP_CONNECTION_FAILURE").toString(), Message.MessageType.TYPE_WARNING);
                String logMess = Message.getPrefixedMessage(new L10nIFTask("LDAP_TCP_CONNECTION_FAILURE").toString(), Message.MessageType.TYPE_WARNING);
                log(logMess, Message.MessageType.TYPE_WARNING.ordinal());
            } catch (UnknownHostException ex) {
				Message.showGuiMessage(new L10nIFTask("LDAP_UNKNOWN_HOST").toString(), Message.MessageType.TYPE_WARNING);
                String logMess = Message.getPrefixedMessage(new L10nIFTask("LDAP_UNKNOWN_HOST").toString(), Message.MessageType.TYPE_WARNING);
                log(logMess, Message.MessageType.TYPE_WARNING.ordinal());
            } catch (IOException ex) {
				Message.showGuiMessage(new L10nIFTask("LDAP_CONNECTION_NOT_VALIDATED").toString(), Message.MessageType.TYPE_WARNING);
                String logMess = Message.getPrefixedMessage(new L10nIFTask("LDAP_CONNECTION_NOT_VALIDATED").toString(), Message.MessageType.TYPE_WARNING);
                log(logMess, Message.MessageType.TYPE_WARNING.ordinal());
            }
        } catch (URISyntaxException ex) {
			Message.showGuiMessage(new L10nIFTask("LDAP_MALFORMED_URI").toString(), Message.MessageType.TYPE_WARNING);
            String logMess = Message.getPrefixedMessage(new L10nIFTask("LDAP_MALFORMED_URI").toString(), Message.MessageType.TYPE_WARNING);
            log(logMess, Message.MessageType.TYPE_WARNING.ordinal());
        }
    }

    public void setInitialcontextFactory(String initialcontextFactory) {
        this.initialcontextFactory = initialcontextFactory;
    }

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public void setSecurityAuthentication(String securityAuthentication) {
        this.securityAuthentication = securityAuthentication;
    }

    public void setSecurityPrincipal(String securityPrincipal) {
        this.securityPrincipal = securityPrincipal;
    }

    public void setSecurityCredentials(String securityCredentials) {
        this.securityCredentials = securityCredentials;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
