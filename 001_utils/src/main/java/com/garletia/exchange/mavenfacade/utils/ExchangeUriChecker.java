/*
 * Classifies Maven repository URIs as Exchange repository URIs. It matches them against regexes
 * built from each custom domain plus a default Anypoint domain pattern. For each kind of path, the
 * constructor compiles one pattern list with the custom domains first and the default last. Each
 * check first strips trailing slashes from the URI, then returns true on the first full match. The
 * class also extracts an organization id and a base Anypoint URI from a repository URI.
 */
package com.garletia.exchange.mavenfacade.utils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangeUriChecker {

    /**
     * Matches any https host ending in anypoint.mulesoft.com; custom domains are inserted into the
     * regex unescaped, so any regex characters in them act as regex syntax.
     */
    private static final String exchangeAnypointDomain = "https://.*anypoint\\.mulesoft\\.com";
    private static final String exchangeRepositoryBasePath = "/api/v[1-3]/organizations/(.+)/maven$";
    /**
     * Unlike the general pattern, (.*) here also accepts an empty organization segment, as in
     * "/organizations//maven".
     */
    private static final String exchangeV3RepositoryBasePath = "/api/v3/organizations/(.*)/maven$";
    private static final String exchangeV3RepositoryWithoutOrganizationIdBasePath = "/api/v3/maven$";
    private static final String exchangeV3RunIdRepositoryUriBasePath = "/api/v3/organizations/(.+)/maven/runId/(.+)$";

    public ExchangeUriChecker() {
        this(new ArrayList<String>());
    }

    public ExchangeUriChecker(List<String> customDomains) {
        // This must be assigned before the getPatterns calls below, because getPatterns reads
        // customDomains.
        this.customDomains = customDomains;
        exchangeRepositoryUriPatterns = getPatterns(exchangeRepositoryBasePath);
        exchangeV3RepositoryUriPatterns = getPatterns(exchangeV3RepositoryBasePath);
        exchangeV3RepositoryUriWithoutOrganizationPatterns = getPatterns(exchangeV3RepositoryWithoutOrganizationIdBasePath);
        exchangeV3RunIdRepositoryUriPatterns = getPatterns(exchangeV3RunIdRepositoryUriBasePath);
    }

    private final Pattern anypointPrefixUriPattern = Pattern.compile("^https://maven\\.(.*anypoint\\.mulesoft\\.com/)");
    private List<Pattern> exchangeRepositoryUriPatterns;
    private List<Pattern> exchangeV3RepositoryUriPatterns;
    private List<Pattern> exchangeV3RepositoryUriWithoutOrganizationPatterns;
    private List<Pattern> exchangeV3RunIdRepositoryUriPatterns;
    private List<String> customDomains;


    public boolean isExchangeRepo(String uri) {
        return evaluatePatterns(exchangeRepositoryUriPatterns, uri);
    }

    public String extractOrganizationIdFromExchangeRepositoryUri(String uri) {
        String organizationId = null;
        String sanitizedUri = sanitizeUri(uri);

        // Returns null when no pattern matches; for ".../api/v2/organizations/abc/maven", group 1
        // is "abc". The greedy (.+) can also capture slashes.
        for (Pattern exchangeRepositoryUriPattern : exchangeRepositoryUriPatterns) {
            Matcher matcher = exchangeRepositoryUriPattern.matcher(sanitizedUri);
            if (matcher.matches()) {
                organizationId = matcher.group(1);
                break;
            }
        }
        return organizationId;
    }

    public String extractBaseAnypointUriFromMavenRepositoryUri(String uri) {
        // A configured custom domain wins: the first one is returned and the uri is not examined.
        if (customDomains.size() > 0) {
            return customDomains.get(0);
        }

        String baseUri = null;

        Matcher matcher = anypointPrefixUriPattern.matcher(uri);
        if (matcher.find()) {
            baseUri = "https://" + matcher.group(1);
        }
        return baseUri;
    }

    public boolean isMavenV3Uri(String uri) {
        return evaluatePatterns(exchangeV3RepositoryUriPatterns, uri);
    }

    public boolean isMavenV3UriWithoutOrganization(String uri) {
        return evaluatePatterns(exchangeV3RepositoryUriWithoutOrganizationPatterns, uri);
    }

    public boolean isMavenV3RunIdUri(String uri) {
        return evaluatePatterns(exchangeV3RunIdRepositoryUriPatterns, uri);
    }


    private List<Pattern> getPatterns(String pathname) {
        // Copying keeps the caller's list from gaining the default domain.
        List<String> domains = Lists.newArrayList(customDomains);
        domains.add(exchangeAnypointDomain);
        List<Pattern> patterns = Lists.newArrayList();

        for (String domain : domains) {
            // Each pattern is "^" + domain + path; evaluatePatterns uses matches(), so the whole
            // URI must match.
            patterns.add(Pattern.compile(String.format("^%s%s", domain, pathname)));
        }

        return patterns;
    }

    private boolean evaluatePatterns(List<Pattern> patterns, String uri) {
        String sanitizedUri = sanitizeUri(uri);

        for (Pattern pattern : patterns) {
            if (pattern.matcher(sanitizedUri).matches()) {
                return true;
            }
        }

        return false;
    }

    private String sanitizeUri(String uri) {
        return Joiner.on("/").skipNulls().join(uri.split("/"));
    }
}
