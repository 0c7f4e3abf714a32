/*
 * Checks how ExchangeUriChecker classifies repository URLs and pulls parts out of them, once with
 * the default host only and once with a custom domain given as a regular expression. The custom
 * checker is expected to accept its own domain and still accept the default host.
 */
package com.garletia.exchange.mavenfacade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ExchangeUriCheckerTest {

    private static final String HOST = "https://maven.anypoint.mulesoft.com";
    /**
     * A regular expression with escaped dots; it is returned verbatim, escapes and all, where a
     * base URI is asked for.
     */
    private static final String CUSTOM = "https://repo\\.example\\.org";

    private final ExchangeUriChecker checker = new ExchangeUriChecker();
    private final ExchangeUriChecker customChecker = new ExchangeUriChecker(Arrays.asList(CUSTOM));

    @Test
    public void tellsTheKindOfRepositoryUrlOnTheDefaultDomain() {
        String v3 = HOST + "/api/v3/organizations/org1/maven";
        // A trailing slash is accepted, and v1 URLs count as Exchange repositories too.
        assertTrue(checker.isExchangeRepo(HOST + "/api/v1/organizations/org1/maven/"));
        assertTrue(checker.isMavenV3Uri(v3 + "/"));
        assertFalse(checker.isMavenV3Uri(HOST + "/api/v2/organizations/org1/maven"));
        assertTrue(checker.isMavenV3UriWithoutOrganization(HOST + "/api/v3/maven"));
        assertFalse(checker.isMavenV3UriWithoutOrganization(v3));
        assertTrue(checker.isMavenV3RunIdUri(v3 + "/runId/abc"));
        assertFalse(checker.isMavenV3RunIdUri(v3));
        // Same path on a host the default checker does not know, so it is not an Exchange
        // repository.
        assertFalse(checker.isExchangeRepo("https://repo.example.org/api/v1/organizations/org1/maven"));
    }

    @Test
    public void tellsTheKindOfRepositoryUrlOnACustomDomain() {
        String v3 = "https://repo.example.org/api/v3/organizations/org1/maven";
        assertTrue(customChecker.isExchangeRepo(v3));
        assertTrue(customChecker.isMavenV3Uri(v3));
        assertTrue(customChecker.isMavenV3UriWithoutOrganization("https://repo.example.org/api/v3/maven/"));
        assertTrue(customChecker.isMavenV3RunIdUri(v3 + "/runId/abc"));
        assertTrue(customChecker.isMavenV3Uri(HOST + "/api/v3/organizations/org1/maven"));
    }

    @Test
    public void extractsTheOrganizationIdOrNull() {
        // The organization id is the segment after "organizations", found on v2 and v3 alike.
        assertEquals("org1", checker.extractOrganizationIdFromExchangeRepositoryUri(HOST + "/api/v2/organizations/org1/maven/"));
        assertEquals("org2", customChecker.extractOrganizationIdFromExchangeRepositoryUri(
                "https://repo.example.org/api/v3/organizations/org2/maven"));
        // Without an organizations segment there is no id to return.
        assertNull(checker.extractOrganizationIdFromExchangeRepositoryUri(HOST + "/api/v3/maven"));
    }

    @Test
    public void extractsTheBaseUriOrTheFirstCustomDomain() {
        assertEquals("https://anypoint.mulesoft.com/",
                checker.extractBaseAnypointUriFromMavenRepositoryUri(HOST + "/api/v3/organizations/org1/maven"));
        // With custom domains, even a default-host URL yields the first custom pattern rather than
        // the default base.
        assertEquals(CUSTOM, customChecker.extractBaseAnypointUriFromMavenRepositoryUri(HOST + "/api/v3/maven"));
        assertNull(checker.extractBaseAnypointUriFromMavenRepositoryUri("https://repo.example.org/api/v3/maven"));
    }
}
