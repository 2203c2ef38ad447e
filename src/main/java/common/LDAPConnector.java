/*
 * Publishes, replaces, reads and deletes PKI entries in an LDAP directory through JNDI: CA
 * certificates, user certificates, revocation lists, organizations and organizational units. Each
 * connector holds a base URL and a JNDI environment table. Every operation opens a fresh
 * InitialDirContext from that table and closes it in a finally block, so no connection is kept
 * between calls and later property changes apply to the next call. Write paths build a
 * BasicAttributes set from an entry type's objectClass list plus naming and ";binary" attributes,
 * then create or replace the entry at the base URL joined with the DN. Static of() methods hand
 * out connectors per address, and the static readers use the anonymous ones.
 */
package common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.bouncycastle.util.encoders.Base64;

public class LDAPConnector {
	/**
	 * Base LDAP URL, always ending in "/" so that url + dn forms a full LDAP URL naming the entry.
	 */
	private String url;
	/**
	 * JNDI environment passed to every InitialDirContext this connector opens; the fluent setters
	 * below edit it in place.
	 */
	private Hashtable<String, String> properties;
	
	/**
	 * The ";binary" option makes the JNDI LDAP provider return these values as byte[], which the
	 * cast in getByteArrayFrom relies on.
	 */
	private static final String AttributeArl = "authorityRevocationList;binary";
	private static final String AttributeCrl = "certificateRevocationList;binary";
	private static final String AttributeCaCertificate = "cACertificate;binary";
	private static final String AttributeUserCertificate = "userCertificate;binary";

	/**
	 * Connector caches keyed by the exact address string; both maps are created lazily by the of()
	 * methods.
	 */
	private static Hashtable<String, LDAPConnector> anonymousInstances;
	private static Hashtable<String, LDAPConnector> simpleInstances;
	
	public LDAPConnector(String url){
		this.url = url;
			if(!this.url.endsWith("/"))this.url = this.url.concat("/");
		this.properties = new Hashtable<String, String>();
		// Selects the JDK's LDAP provider; PROVIDER_URL makes relative names such as the DNs in
		// getByteArrayFrom resolve against this server.
		properties.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		properties.put(Context.PROVIDER_URL, this.url);
	}
	
	public LDAPConnector putProperties(Hashtable<String, String> properties){
		// Copied entries overwrite existing keys, including the factory and provider URL set by
		// the constructor.
		this.properties.putAll(properties);
		return this;
	}
	public LDAPConnector setProperty(String key, String value){
		properties.put(key, value);
		return this;
	}
	public LDAPConnector setID(String id){
		// Switches the connector from anonymous to simple bind; it takes effect for contexts
		// opened after this call.
		properties.put(Context.SECURITY_AUTHENTICATION, "simple");
		properties.put(Context.SECURITY_PRINCIPAL, id);
		return this;
	}
	public LDAPConnector setPassword(String password){
		properties.put(Context.SECURITY_CREDENTIALS, password);
		return this;
	}
	
	public static enum EntryType {
		CaCertificate, 
		UserCertificate, 
		Crl, 
		Organization, 
		OrganizationalUnit
	}
	
	/**
	 * Only Organization and OrganizationalUnit get a naming attribute here; the other types get
	 * just their objectClass values.
	 */
	public void createEntry(String entryDN, String entryName, EntryType propertyType) throws NamingException{
		BasicAttributes attrs = getAttributesWithObjectClasses(propertyType);
		if(propertyType==EntryType.Organization) 
			attrs.put("o", entryName);
		else if(propertyType==EntryType.OrganizationalUnit) 
			attrs.put("ou", entryName);
		
		createEntry(entryDN, attrs);
	}
	public void createEntry(String dn, BasicAttributes attrs) throws NamingException{
		// A new context per call; the finally block closes it even when creation fails, for
		// example when the entry already exists.
		DirContext context = new InitialDirContext(properties);
		try {
			// createSubcontext returns a context for the new entry, which is closed at once
			// because only the side effect is wanted.
			context.createSubcontext(url + dn, attrs).close();
		} finally {
			context.close();
		}
	}
	public void updateEntry(String dn, BasicAttributes attrs) throws NamingException{
		DirContext context = new InitialDirContext(properties);
		try {
			// REPLACE_ATTRIBUTE swaps out every value of each attribute given, objectClass
			// included, and leaves attributes not in attrs as they are.
			context.modifyAttributes(url + dn, DirContext.REPLACE_ATTRIBUTE, attrs);
		} finally {
			context.close();
		}
	}
	public void removeEntry(String dn) throws NamingException{
		DirContext context = new InitialDirContext(properties);
		try {
			// Deletes a single entry; the LDAP server rejects this for an entry that still has
			// children.
			context.destroySubcontext(url + dn);
		} finally {
			context.close();
		}
	}
	
	/**
	 * The entry's cn and sn come from the DN's first value, e.g. "cn=Root CA,ou=pkiteam,..." gives
	 * "Root CA".
	 */
	public void publishCaCertificate(String dn, List<byte[]> certificates, byte[] arl) throws NamingException{
		createEntry(dn, getAttributesForCaCertificate(getFirstRelativeNameFromDN(dn), certificates, arl));
	}
	public void publishUserCertificate(String dn, List<byte[]> certificates) throws NamingException{
		createEntry(dn, getAttributesForUserCertificate(getFirstRelativeNameFromDN(dn), certificates));
	}
	public void publishCRL(String crlDN, byte[] crl) throws NamingException{
		createEntry(crlDN, getAttributesForCrl(getFirstRelativeNameFromDN(crlDN), crl));
	}
	
	/**
	 * Same attribute set as publishCaCertificate, written with replace semantics onto an entry
	 * that must already exist.
	 */
	public void updateCaCertificate(String dn, List<byte[]> certificates, byte[] arl) throws NamingException{
		updateEntry(dn, getAttributesForCaCertificate(getFirstRelativeNameFromDN(dn), certificates, arl));
	}
	public void updateUserCertificate(String dn, List<byte[]> certificates) throws NamingException{
		updateEntry(dn, getAttributesForUserCertificate(getFirstRelativeNameFromDN(dn), certificates));
	}
	public void updateCRL(String crlDN, byte[] crl) throws NamingException{
		updateEntry(crlDN, getAttributesForCrl(getFirstRelativeNameFromDN(crlDN), crl));
	}
	
	/**
	 * Reads one attribute of the entry named relative to the provider URL, not with the url prefix
	 * the write methods use.
	 */
	public byte[] getByteArrayFrom(String dn, String attributeName) throws NamingException{
		DirContext context = new InitialDirContext(properties);
		try {
	    	// Only the requested attribute is fetched, so the result holds one attribute if the
	    	// entry has it and none otherwise.
	    	Attributes attrs = context.getAttributes(dn, new String[]{attributeName});
	    	if(attrs.size()==1){
	    		// get() returns only the first value of the attribute, so for a multi-valued
	    		// certificate attribute just one certificate comes back.
	    		return (byte[])attrs.get(attributeName).get();
	    	}
	    	else
	    		return null;
		} finally {
			context.close();
		}
	}
	public byte[] getCaCertificate(String dn) throws NamingException{
		return getByteArrayFrom(dn, AttributeCaCertificate);
	}
	public byte[] getUserCertificate(String dn) throws NamingException{
		return getByteArrayFrom(dn, AttributeUserCertificate);
	}
	public byte[] getARL(String arlDP) throws NamingException{
		return getByteArrayFrom(arlDP, AttributeArl);
	}
	public byte[] getCRL(String crlDP) throws NamingException{
		return getByteArrayFrom(crlDP, AttributeCrl);
	} 
	
	/**
	 * Searches the whole subtree below userDN and prints every attribute of each match to standard
	 * output, with a blank line between entries.
	 */
	public void printAttributes(String userDN, String filter) throws NamingException{
    	SearchControls searcher = new SearchControls();
    	searcher.setSearchScope(SearchControls.SUBTREE_SCOPE);
    	
    	DirContext context = new InitialDirContext(properties);
    	try {
	    	// The enumeration holds server results and is closed in its own finally before the
	    	// context is closed.
	    	NamingEnumeration<SearchResult> results = context.search(userDN, filter, searcher); 
	    	try {
		    	while (results.hasMore()) { 
		    		SearchResult res = results.next(); 
		    		Attributes attrs = res.getAttributes();
		    		NamingEnumeration<String> ids = attrs.getIDs();
		    		while(ids.hasMore())
		    			System.out.println(attrs.get(ids.next()));
		    		System.out.println();
		    	} 
	    	} finally {
	    		results.close();
	    	}
    	} finally {
    		context.close();
    	}
	}
	/**
	 * Returns true when the subtree below userDN holds at least one entry matching filter; main
	 * uses it to choose between publish and update.
	 */
	public boolean search(String userDN, String filter) {
    	SearchControls searcher = new SearchControls();
    	searcher.setSearchScope(SearchControls.SUBTREE_SCOPE);
    	
    	try {
    		DirContext context = new InitialDirContext(properties);
    		try {
	        	NamingEnumeration<SearchResult> results = context.search(userDN, filter, searcher);
	        	try {
		        	// Only the first result is needed, so the search stops after hasMore without
		        	// reading any entry.
		        	if(!results.hasMore())
		        		return false;
		        	else
		        		return true;
	        	} finally {
	        		results.close();
	        	}
    		} finally {
    			context.close();
    		}
		} catch (NamingException e) {
			// Every naming failure, including a base DN that does not exist, counts as "not
			// found", so callers cannot tell errors from absence.
			return false;
		} 
	} 
	
	private BasicAttributes getAttributesWithObjectClasses(String[] objectClasses){
		BasicAttributes attrs = new BasicAttributes();
		// One multi-valued objectClass attribute; adding classes one by one keeps them all as
		// values of that single attribute.
		Attribute classes = new BasicAttribute("objectClass");
		for(String objectClass : objectClasses) classes.add(objectClass);
		attrs.put(classes);
		return attrs;
	}
	private BasicAttributes getAttributesWithObjectClasses(EntryType entryType){
		switch(entryType){
		case CaCertificate:
			// certificationAuthority adds the CA certificate and revocation list attributes on top
			// of the person classes used for users.
			return getAttributesWithObjectClasses(new String[]{"top", "person", "organizationalPerson", "inetOrgPerson", "certificationAuthority"});
		case UserCertificate:
			return getAttributesWithObjectClasses(new String[]{"top", "person", "organizationalPerson", "inetOrgPerson"});
		case Crl:
			// Each enum constant has a case here, so the final return null is not reached for a
			// non-null entry type.
			return getAttributesWithObjectClasses(new String[]{"top", "cRLDistributionPoint"});
		case Organization:
			return getAttributesWithObjectClasses(new String[]{"top", "organization"});
		case OrganizationalUnit:
			return getAttributesWithObjectClasses(new String[]{"top", "organizationalUnit"});
		}
		return null;
	}
	private BasicAttributes getAttributesForUserCertificate(String cn, List<byte[]> certificates){
		BasicAttributes attrs = getAttributesWithObjectClasses(EntryType.UserCertificate);
		// The standard person class requires sn, so the cn value is reused for it.
		attrs.put("cn", cn);
		attrs.put("sn", cn);
		// Every certificate of the list is a value of the one attribute. An empty list adds no
		// certificate attribute.
		putValues(attrs, AttributeUserCertificate, certificates);
		return attrs;
	}
	private BasicAttributes getAttributesForCaCertificate(String cn, List<byte[]> certificates, byte[] arl){
		BasicAttributes attrs = getAttributesWithObjectClasses(EntryType.CaCertificate);
		attrs.put("cn", cn);
		attrs.put("sn", cn);
		// As for user certificates, every CA certificate of the list is kept.
		putValues(attrs, AttributeCaCertificate, certificates);
		if(arl!=null){
			// When an ARL is given, the same bytes go into both the authority and the certificate
			// revocation list attributes.
			attrs.put(new BasicAttribute(AttributeArl, arl));
			attrs.put(new BasicAttribute(AttributeCrl, arl));
		}
		else{
			// without an ARL, both revocation attributes get the bytes "NULL" as a placeholder
			attrs.put(new BasicAttribute(AttributeArl, new byte[]{(byte)'N', (byte)'U', (byte)'L', (byte)'L'}));
			attrs.put(new BasicAttribute(AttributeCrl, new byte[]{(byte)'N', (byte)'U', (byte)'L', (byte)'L'}));
		}
		return attrs;
	}
	/**
	 * BasicAttributes.put replaces any attribute with the same ID, so the values are gathered in
	 * one attribute first. No values, no attribute.
	 */
	private void putValues(BasicAttributes attrs, String attributeName, List<byte[]> values){
		// Example: two certificates give one attribute with two values, while two separate puts
		// would leave only the second.
		Attribute attribute = new BasicAttribute(attributeName);
		for(byte[] value : values) attribute.add(value);
		if(attribute.size()>0) attrs.put(attribute);
	}
	private BasicAttributes getAttributesForCrl(String cn, byte[] crl) {
		BasicAttributes attrs = getAttributesWithObjectClasses(EntryType.Crl);
		attrs.put("cn", cn);
		// The CRL bytes form the entry's single revocation list value; a null crl is passed
		// through to BasicAttribute unchanged.
		attrs.put(new BasicAttribute(AttributeCrl, crl));
		return attrs;
	}
	private String getFirstRelativeNameFromDN(String dn){
		// Captures the first attribute value up to a comma; because a trailing comma is required,
		// a single-component DN such as "cn=x" does not match.
		Pattern pattern = Pattern.compile("[a-zA-Z]+=([^,]+),");
		Matcher match = pattern.matcher(dn);
		if(match.find()){
			return match.group(1);
		}
		else{
			// A null cn then reaches the attribute builders, and the directory decides whether the
			// entry can be written.
			return null;
		}
	}
	
	
	
	/**
	 * Reads through the cached anonymous connector for the address, so no credentials are sent.
	 */
	public static byte[] getCaCertificate(String ldapAddress, String certificateDN) throws NamingException, URISyntaxException{
		return LDAPConnector.of(ldapAddress).getCaCertificate(certificateDN);
	}
	public static byte[] getUserCertificate(String ldapAddress, String certificateDN) throws NamingException, URISyntaxException{
		return LDAPConnector.of(ldapAddress).getUserCertificate(certificateDN);
	}
	public static byte[] getCrlFromCrldp(String crldp) throws NamingException, URISyntaxException{
		URI crl = new URI(crldp);
		String ldapAddress = String.format("%s://%s", crl.getScheme(), crl.getAuthority());
		// getPath starts with "/", and dropping it leaves the bare DN "cn=x,c=y" that getCRL
		// resolves against the provider URL.
		String crlName = crl.getPath().substring(1);
		return LDAPConnector.of(ldapAddress).getCRL(crlName);
	}
	
	
	
	public static LDAPConnector of(String ldapAddress){
		// Lazy creation of the cache on first use.
		if(anonymousInstances==null)
			anonymousInstances = new Hashtable<String, LDAPConnector>();
		
		// Repeated calls with the same address string return the same connector, so its properties
		// are shared by all callers of that address.
		if(!anonymousInstances.containsKey(ldapAddress))
			anonymousInstances.put(ldapAddress, new LDAPConnector(ldapAddress));
		return anonymousInstances.get(ldapAddress);
	}
	public static LDAPConnector of(String ldapAddress, String id, String password){
		if(simpleInstances==null)
			simpleInstances = new Hashtable<String, LDAPConnector>();
		
		// The map is emptied on every call, so the check below always fails and each call builds a
		// new connector with the given id and password.
		simpleInstances.clear();
		if(!simpleInstances.containsKey(ldapAddress))
			simpleInstances.put(ldapAddress, new LDAPConnector(ldapAddress).setID(id).setPassword(password));
		return simpleInstances.get(ldapAddress);
	}
	
	
	
	/**
	 * Round trip against a directory: create or update four entries with an admin bind, read them
	 * back anonymously, compare the bytes, then delete them.
	 */
	public static void main(String[] args) {
		// The first argument, if any, overrides the built-in server address.
		String ldapAddress = args.length > 0 ? args[0] : "ldap://192.168.56.101:389/";
		
		String rootCA_dn = "cn=Root CA,ou=pkiteam,ou=crypto,o=examplecorp,c=kr";
		byte[] rootCA = Base64.decode("MIIDgjCCAmqgAwIBAgIBATANBgkqhkiG9w0BAQsFADBSMQswCQYDVQQGEwJrcjEOMAwGA1UECgwFcGVudGExDzANBgNVBAsMBmNyeXB0bzEQMA4GA1UECwwHcGtpdGVhbTEQMA4GA1UEAwwHUm9vdCBDQTAeFw0xNjA0MjUwOTQ4MThaFw0zMTA0MjUwOTQ4MThaMFIxCzAJBgNVBAYTAmtyMQ4wDAYDVQQKDAVwZW50YTEPMA0GA1UECwwGY3J5cHRvMRAwDgYDVQQLDAdwa2l0ZWFtMRAwDgYDVQQDDAdSb290IENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt35QcDcR9msxyuTgSS1FL9ihBJOuidiUELZzJFP4l2IL6e9Hf1GvKP/HU2LoAe3wTu9LWcVH9mfJDZtk/SVb9cLhsatUZ13ii5ZEbnAplULci56arMcjl1RhKJ11Gm3xD0GYJBpmKDJEDegpTJrJGKVRFV1inu8b6Xbojvxd5KY7pmtjk0fcpKGhFuPuSihw6b4bpWXlXyg+tyOCuhMZUuuxTHwwFXiXvWzWnZkEq4LyUmXNcBypxenHJZV5mjFhmtIJMB6YU4PIbVzRwC+ikKytz6vdMY5pJpeMdKKPObpvmEODBFFZErAXu7pyf6dN95myiFaEXYVoOsLWEFIQiwIDAQABo2MwYTAdBgNVHQ4EFgQUdGLzHHbw0B7FhOHXlpvH2gJtifAwHwYDVR0jBBgwFoAUdGLzHHbw0B7FhOHXlpvH2gJtifAwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADggEBACfqf1StdgSUOhf3fPphIoGRGmevkAIHTZe/4I6XhrTgv1okrxOY++TeIxu81qgQa7y31sXd721NVu12r6fUX6TOryb39P5yS49RHziYzmU6Ml0m0BOKLqVR0Ibdxr18EIB5dlhIs2cBDrEJLk/547K+v3iSaiVJiv2gWrkzf+Rm4kNPzrChP6L7oBcVdR3mKYqgTYBWkQT8ApwOlWZV62J6wkTLOFiXbvCE3Fk/LNw55L7nDWF637pWS3+SNGZUXo5I6CtzLGvQZtchv5r1se2UNBywCzlP+6uOdDFKf7Ws2nXcRZsuy3lWd9S0W3RUXyMoohg/Vo4RVFxESzHPRy8=");
		byte[] rootCA_arl = Base64.decode("MIIBmzCBhAIBATANBgkqhkiG9w0BAQsFADBSMQswCQYDVQQGEwJrcjEOMAwGA1UECgwFcGVudGExDzANBgNVBAsMBmNyeXB0bzEQMA4GA1UECwwHcGtpdGVhbTEQMA4GA1UEAwwHUm9vdCBDQRcNMTYwNDI1MDk0ODE4WhcNMTYwNDI2MDk0ODIwWjANBgkqhkiG9w0BAQsFAAOCAQEAjW9l+W32cozjMo5kbQN3S85TUuFOUmEO1U0QtffVSoV1XDoPtcOe8TJLQUph9vi+uITNK9bL8XRzTtktjMMvYnTix23IDoCWBE/HJF3ZwzWIBPEEXSUE207G6vSsMQKi1owjjYlncTVv/v//wNDQOrpmN4muVpvEUdX3cuc5GPMjmH5+hE13ZeVunVHIZKSwaWauQFq4euRvNCM1boD3bqDs+iWkeNB2eD7Kz2/eDNZoNLTTaG9USoRFiW/1PqAbv0CB9SKspW0/HIVL0IUzuSl6xRehygvK+VEkXMlVzry2CSmII+LEBUz5VksQ+MgdadEPmgFAqmYmr/9zoUbQFQ==");

		String generalCA_dn = "cn=general CA,ou=pkiteam,ou=crypto,o=examplecorp,c=kr";
		byte[] generalCA = Base64.decode("MIIDhTCCAm2gAwIBAgIBATANBgkqhkiG9w0BAQsFADBSMRAwDgYDVQQDDAdSb290IENBMRAwDgYDVQQLDAdwa2l0ZWFtMQ8wDQYDVQQLDAZjcnlwdG8xDjAMBgNVBAoMBXBlbnRhMQswCQYDVQQGEwJrcjAeFw0xNjA0MjUwOTQ4MThaFw0yNjA0MjUwOTQ4MjBaMFUxCzAJBgNVBAYTAmtyMQ4wDAYDVQQKDAVwZW50YTEPMA0GA1UECwwGY3J5cHRvMRAwDgYDVQQLDAdwa2l0ZWFtMRMwEQYDVQQDDApnZW5lcmFsIENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhXJB2VKOwgJE+0y4jzy4RCz0BPzFdviOrHdW5rSXghhGfKPA34EulMmcVLIsGcUu3ouW+JtI24rTqRJiKihBR2pbMEV9YAt8bkSa4XTFhyTcunZocCqbDA/nvtr5HHqu2VOx7X0rYZ3m/wWB7crwWqfa8NhoHmzmjJy4+9s1IfSqwNhifjfQguPZ9/m0a4hy+PdHuMgVAGysO1V/pe/BsoR0JydCGiVXck2WrQk9rm0QnAOzlC4vKjT1sLjhrlbhsrytnJyHs1BFCh7KB2HxljnoIyw1rSQ0IqC1JFZ1XgO7hD8QzHsSpZEIN8Pij5O8vVQhUDqp1t6x2zd7ym1yKQIDAQABo2MwYTAdBgNVHQ4EFgQUSSPYkVchEp8AYCaET1vuoi/4kPMwHwYDVR0jBBgwFoAUdGLzHHbw0B7FhOHXlpvH2gJtifAwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADggEBAGc+njqijc06oSCtq10ph9dGpYuYBeLuLKws6sqdCJHUxDSb2LKF3P56IoV5UrmXfO39m42LCsfcd5Zxu/Ic/irD8XQdJ1xEw8mCusTUcApwjzOrFTaY/HaCW8NaKIvcOWJwmseWFGltXggjcaDN0Xc44isM8YLpYC5tkn0iSMWpdem9TVK6pxdrPokfckMGAJah77FXi4mWq2tDiydJ9qcewSjfygPZfqD1JqLR/ZewIJRLMDo6x2vIrdOB0qwgzwcPPh6GSLtQD+l/fghgpSNbq3gHsOMa1mZVrDSxYqheInC+416ICQHPZSYbIuni/goXIg7jz0se2eRGaX/2HFk=");
		byte[] generalCA_arl = Base64.decode("MIIBnjCBhwIBATANBgkqhkiG9w0BAQsFADBVMQswCQYDVQQGEwJrcjEOMAwGA1UECgwFcGVudGExDzANBgNVBAsMBmNyeXB0bzEQMA4GA1UECwwHcGtpdGVhbTETMBEGA1UEAwwKZ2VuZXJhbCBDQRcNMTYwNDI1MDk0ODE4WhcNMTYwNDI2MDk0ODIwWjANBgkqhkiG9w0BAQsFAAOCAQEAEFT/VEAelgGgdZUuqPZ83j2FUyBN/U20lecQTfxZvtMGkOPTpdvAl/TndwoI6e98WPbQViZLgBQc4gpo0K/ReWxg8sHa3lbXg75ao4Tn8/YuqQs5Pcl4eogiC3PKuwxC8iuixXR/0ZjATH4CQ88BSm8HHxLuw54x+oi/3WbM4Piuvt9RCi3OhvWAskdcRum6FcD+qcPHMWAlzyu+FEeTEpSc/7pUOpCUefNQQi4vZB6s717hsA4hA0Q/CujskFw8nzRL4ggiQttNzARI2M6cvKq32xI+8Zh3BFeB6PEOvfCXvCdqcTZjDrrNIJ6Ic0/rnXyvrV3/ygJwpotyHVYfbw==");
		
		String userCertificate_dn = "cn=\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,ou=pkiteam,ou=crypto,o=examplecorp,c=kr";
		byte[] userCertificate = Base64.decode("MIIDhzCCAm+gAwIBAgIBATANBgkqhkiG9w0BAQsFADBVMRMwEQYDVQQDDApnZW5lcmFsIENBMRAwDgYDVQQLDAdwa2l0ZWFtMQ8wDQYDVQQLDAZjcnlwdG8xDjAMBgNVBAoMBXBlbnRhMQswCQYDVQQGEwJrcjAeFw0xNjA0MjUwOTQ4MThaFw0xNzA0MjUwOTQ4MjBaMFQxCzAJBgNVBAYTAmtyMQ4wDAYDVQQKDAVwZW50YTEPMA0GA1UECwwGY3J5cHRvMRAwDgYDVQQLDAdwa2l0ZWFtMRIwEAYDVQQDDAntlZjsp4DsnKQwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDfrlI1dB4MaMfPjWFZR9XndHZmqTMxlakgi17hKrob3ADUSFDKMBqng93M8SbjEi4FOosa2VXV60ky7LMxGiwqnt7i9QcC5m2LXVHBt8UIdOjyaUrbR5MAWdAG4KQDgtv6ILnQxl+xrgYzu/LsX+KPghMoBnB/1N+vTO0tYMYAoIfuZ23a/W9dzBSyejZPHG8et9GRnfd8iDRUWaxjM6P6nh1fwbIXsIAjpdC1a7YmirpEvcaYGqoN3gZJS9VL/mBNlvooqxeCsOQM6RYhprn3fovXR4HCNHglj3VH7H+zqYgw6Avwaj9qseJY5g8Kn+5kDoennVp8NPvC5UqpYCyJAgMBAAGjYzBhMB0GA1UdDgQWBBRSNVvyLYE/GsdCske0FqYdRDl+CTAfBgNVHSMEGDAWgBRJI9iRVyESnwBgJoRPW+6iL/iQ8zAOBgNVHQ8BAf8EBAMCAQYwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOCAQEABxr5rJyrq/eQwryJTnNJt+Ur1K+O5IqjMfWOO7sQLPXbopkWHN+2ZPX+hv61R07+qgsOcT4rwb+xI76grKTp0u7ydkPqN9scgRtRZaOaIOaYpZuecd3WNNIlxAkhjhzO/O8Jh00t1kRglCEKydxnQ2U0G6roIMnwoPWSMefjhAIvv5w5xJxL5Kb2OvYM6PwWu5zncvbvVBzvtTheka4x8KMnl4cIkqfJDZ10AvMxC4ixpFw6jkg25VdO5NX40r/zgA1w92jM23DfYSN3fx+lLHvIrUYz/lcZ/+J435fHgDtHEKZLZxjvqgJNcxZlscL0/DyS7kQUKhy4O5UwVXB0XQ==");
		
		String crl_dn = "cn=dp6p22928,ou=pkiteam,ou=crypto,o=examplecorp,c=kr";
		byte[] crl = Base64.decode("MIIBnjCBhwIBATANBgkqhkiG9w0BAQsFADBVMRMwEQYDVQQDDApnZW5lcmFsIENBMRAwDgYDVQQLDAdwa2l0ZWFtMQ8wDQYDVQQLDAZjcnlwdG8xDjAMBgNVBAoMBXBlbnRhMQswCQYDVQQGEwJrchcNMTYwNDI1MDk0ODE4WhcNMTYwNDI2MDk0ODIwWjANBgkqhkiG9w0BAQsFAAOCAQEAi8L3tifv1wMoZgP9bD2ix6aLk6pxX23xMaIA4ov1XXppMH4UvfFqmmZnvGuvQcnMKXd3ABnTTHlrXoDlJoc38AHCJD025pIi6k8HHJi8SaNtz76+V6KQsxLffRDSn1jdCu+i+GdWvuXEfD8k8pEk+FMQT+yTdABNmgaVDZYMKz06OWrhzloKEK76XLzW8NCeid5b8O5ufqcc4DY+9IL+h+jl/tlE9R/z8sgktQl77BIBh5kyOX+ibvfxXvKTqTVcKm4rIcs9MU0c2QBY9moGCK9h6AwnmzI6AutWMGtpOYZuEHH/eL5kR1F/ucgVGAZR2j5qri0Wn7ywy5I1zG9AsQ==");
		
		// The write connector binds as the admin DN; the read-backs below go through the static
		// methods and so through anonymous connectors.
		LDAPConnector connector = new LDAPConnector(ldapAddress).setID("cn=admin,o=examplecorp,c=kr").setPassword("PASSWORD_PLACEHOLDER");
		try {
			// Search filters pick the entry kind; an existing entry is replaced, and a missing one
			// or a failed search leads to creation.
			if(connector.search(rootCA_dn, "(objectClass=certificationAuthority)"))
				connector.updateCaCertificate(rootCA_dn, Arrays.asList(rootCA), rootCA_arl);
			else
				connector.publishCaCertificate(rootCA_dn, Arrays.asList(rootCA), rootCA_arl);
			if(connector.search(generalCA_dn, "(objectClass=certificationAuthority)"))
				connector.updateCaCertificate(generalCA_dn, Arrays.asList(generalCA), generalCA_arl);
			else
				connector.publishCaCertificate(generalCA_dn, Arrays.asList(generalCA), generalCA_arl);
			if(connector.search(userCertificate_dn, "(objectClass=person)"))
				connector.updateUserCertificate(userCertificate_dn, Arrays.asList(userCertificate));
			else
				connector.publishUserCertificate(userCertificate_dn, Arrays.asList(userCertificate));
			if(connector.search(crl_dn, "(objectClass=crlDistributionPoint)"))
				connector.updateCRL(crl_dn, crl);
			else
				connector.publishCRL(crl_dn, crl);
			
			
			
			
			byte[] rootCA_ldap = LDAPConnector.getCaCertificate(ldapAddress, rootCA_dn);
			if(Arrays.equals(rootCA_ldap, rootCA)) System.out.println("rootCA OK!");
			else System.out.println("rootCA FAIL!");
			
			byte[] generalCA_ldap = LDAPConnector.getCaCertificate(ldapAddress, generalCA_dn);
			if(Arrays.equals(generalCA_ldap, generalCA)) System.out.println("generalCA OK!");
			else System.out.println("generalCA FAIL!");
			
			byte[] userCertificate_ldap = LDAPConnector.getUserCertificate(ldapAddress, userCertificate_dn);
			if(Arrays.equals(userCertificate_ldap, userCertificate)) System.out.println("userCertificate OK!");
			else System.out.println("userCertificate FAIL!");
			
			// ldapAddress ends in "/", so appending the DN gives a full distribution point URL for
			// getCrlFromCrldp to split again.
			String crldp = new StringBuilder(ldapAddress).append(crl_dn).toString();
			byte[] crl_ldap = LDAPConnector.getCrlFromCrldp(crldp);
			if(Arrays.equals(crl_ldap,  crl)) System.out.println("CRL OK!");
			else System.out.println("CRL FAIL!");
			
			
			
			
			
			// Cleanup runs only when every step above succeeded, because any exception jumps to
			// the catch blocks and skips it.
			connector.removeEntry(rootCA_dn);
			connector.removeEntry(generalCA_dn);
			connector.removeEntry(userCertificate_dn);
			connector.removeEntry(crl_dn);
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
}
