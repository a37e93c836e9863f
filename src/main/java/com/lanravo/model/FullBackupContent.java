/*
 * Parses a full-backup-content XML document into separate exclude and include rule lists.
 * getRootTagName names the expected root element. parseTag handles each child tag it is given:
 * exclude and include elements are read into their lists with their domain and path attributes,
 * and any other tag is skipped. Rules are immutable once created, and the lists keep every rule in
 * document order, duplicates included.
 */
package com.lanravo.model;

import com.lanravo.util.XmlParseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FullBackupContent implements XmlParseHelper.XmlParsable
{
    private static final String FULL_BACKUP_CONTENT = "full-backup-content";
    private static final String EXCLUDE = "exclude";
    private static final String INCLUDE = "include";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";

    /**
     * A null namespace makes require skip the namespace check and match on type and name only.
     */
    private static final String NS = null;

    /**
     * An immutable rule made of domain, path and an exclude flag. Its constructor and subclasses
     * are private, so only readTag creates rules.
     */
    public static abstract class BackupRule
    {
        private final boolean exclude;
        private final String domain;
        private final String path;

        private BackupRule(final String domain, final String path, final boolean exclude)
        {
            this.exclude = exclude;
            this.domain = domain;
            this.path = path;
        }

        public String getDomain()
        {
            return domain;
        }

        public String getPath()
        {
            return path;
        }

        public boolean isExclude()
        {
            return exclude;
        }

        @Override
        public String toString()
        {
            return String.format(Locale.getDefault(), "%s (Domain: %s, Path: %s)", exclude ? "Exclude" : "Include", domain, path);
        }
    }

    private static class Exclude extends BackupRule
    {
        private Exclude(final String domain, final String path)
        {
            super(domain, path, true);
        }
    }

    private static class Include extends BackupRule
    {
        private Include(final String domain, final String path)
        {
            super(domain, path, false);
        }
    }

    public static class BackupRules extends ArrayList<BackupRule>
    {
        private BackupRules() { }
        /**
         * Matches only when both domain and path are exactly equal to a stored rule's. A null
         * argument returns false without scanning.
         */
        public boolean contains(final String domain, final String path)
        {
            if (domain == null || path == null)
            {
                return false;
            }
            for(BackupRule rule: this)
            {
                if (rule.getDomain().equals(domain) && rule.getPath().equals(path))
                {
                    return true;
                }
            }

            return false;
        }
    }

    private final BackupRules mExcludes;
    private final BackupRules mIncludes;


    public FullBackupContent()
    {
        mExcludes = new BackupRules();
        mIncludes = new BackupRules();
    }

    /**
     * The parser must be on the start tag of the matching name, and nextTag must land on its end
     * tag. The element therefore has to be empty, like <exclude domain="d" path="p"/>, which
     * becomes Exclude("d", "p"). A missing attribute is stored as null.
     */
    private BackupRule readTag(XmlPullParser parser, boolean exclude) throws IOException, XmlPullParserException
    {
        String tag = exclude ? EXCLUDE : INCLUDE;
        parser.require(XmlPullParser.START_TAG, NS, tag);
        final String domain = parser.getAttributeValue(null, DOMAIN);
        final String path = parser.getAttributeValue(null, PATH);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, NS, tag);

        return exclude ? new Exclude(domain, path) : new Include(domain, path);
    }

    /**
     * Returns the live list, so rules the caller adds or removes change this object's state.
     */
    public BackupRules getExcludes()
    {
        return mExcludes;
    }

    public BackupRules getIncludes()
    {
        return mIncludes;
    }

    @Override
    public void parseTag(final XmlParseHelper parser, final String tag) throws IOException, XmlPullParserException
    {
        // Each matching tag appends a new rule, so repeated identical elements produce duplicate
        // entries. Unknown tags are skipped through the helper.
        switch (tag)
        {
            case EXCLUDE:
                mExcludes.add(readTag(parser.getParser(), true));
                break;
            case INCLUDE:
                mIncludes.add(readTag(parser.getParser(), false));
                break;
            default:
                parser.skip();
                break;
        }
    }

    @Override
    public String getRootTagName()
    {
        return FULL_BACKUP_CONTENT;
    }
}
