// Stand-in for RichText (com.zzhoujay.richtext), not served by any registry: the kind of rich text given.
package com.zzhoujay.richtext;

public enum RichType { html }
