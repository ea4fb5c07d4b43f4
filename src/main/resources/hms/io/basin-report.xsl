<?xml version="1.0" encoding="UTF-8"?>
<!-- The HTML report of a basin's XML (BasinFileConverter): one table per block (the header,
     each element, and the methods and parts within it) of its keys and values, nested as in the XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:b="http://www.hydrology.example/software/basin-model" exclude-result-prefixes="b">
  <xsl:output method="html" indent="yes" encoding="UTF-8"/>

  <xsl:template match="/b:basin">
    <html>
      <head><title><xsl:value-of select="@name"/></title></head>
      <body>
        <h1><xsl:value-of select="@name"/></h1>
        <xsl:apply-templates select="*"/>
      </body>
    </html>
  </xsl:template>

  <!-- a block: its name and attribute, its text entries as rows, then its own blocks -->
  <xsl:template match="*">
    <div style="margin-left: 1em">
      <h3><xsl:value-of select="local-name()"/><xsl:if test="@*">: <xsl:value-of select="@*[1]"/></xsl:if></h3>
      <xsl:if test="*[not(*) and not(@*)]">
        <table border="1" cellpadding="2">
          <xsl:for-each select="*[not(*) and not(@*)]">
            <tr><td><xsl:value-of select="local-name()"/></td><td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
        </table>
      </xsl:if>
      <xsl:apply-templates select="*[* or @*]"/>
    </div>
  </xsl:template>
</xsl:stylesheet>
