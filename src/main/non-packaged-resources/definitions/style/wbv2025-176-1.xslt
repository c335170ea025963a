<?xml version="1.0" encoding="UTF-8"?>
<!-- Formatierte Ausgabe: listet die von WiBiCon generierte Meldung als HTML (Kapitel, Subkapitel und
     Kennzahlen als Überschriften, ihre Datenzeilen als Tabellen, die Interpretation als Absatz). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="titel" select="'Wissensbilanz'"/>

  <xsl:template match="/*">
    <html>
      <head><title><xsl:value-of select="$titel"/></title></head>
      <body>
        <h1><xsl:value-of select="$titel"/></h1>
        <table border="1">
          <xsl:for-each select="*[not(*)]">
            <tr><th align="left"><xsl:value-of select="name()"/></th><td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
        </table>
        <xsl:apply-templates select="*[*]"/>
      </body>
    </html>
  </xsl:template>

  <!-- Kapitel, Subkapitel, Kennzahl: Überschrift nach der Tiefe -->
  <xsl:template match="*">
    <xsl:element name="{concat('h', count(ancestor::*) + 1)}"><xsl:value-of select="name()"/></xsl:element>
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <!-- Datenelement: eine Tabelle, die Spalten aus der längsten Zeile (optionale Spalten stehen am Ende) -->
  <xsl:template match="*[Zeile]">
    <table border="1">
      <xsl:for-each select="Zeile">
        <xsl:sort select="count(*)" data-type="number" order="descending"/>
        <xsl:if test="position() = 1">
          <tr><xsl:for-each select="*"><th><xsl:value-of select="name()"/></th></xsl:for-each></tr>
        </xsl:if>
      </xsl:for-each>
      <xsl:for-each select="Zeile">
        <tr><xsl:for-each select="*"><td><xsl:apply-templates select="." mode="zelle"/></td></xsl:for-each></tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="*[@xsi:nil = 'true']">
    <p><i>keine Daten</i></p>
  </xsl:template>

  <xsl:template match="Interpretation">
    <p><xsl:copy-of select="node()"/></p>
  </xsl:template>

  <!-- Zelle: ein Wert oder eine Untertabelle -->
  <xsl:template match="*" mode="zelle">
    <xsl:value-of select="."/>
  </xsl:template>

  <xsl:template match="*[Zeile] | *[@xsi:nil = 'true']" mode="zelle">
    <xsl:apply-templates select="."/>
  </xsl:template>
</xsl:stylesheet>
