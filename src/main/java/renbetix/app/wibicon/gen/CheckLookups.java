/*
 * Cross-checks lookup CSV tables against the value lists declared in XML Schema files. main loads
 * two schemas through the Xerces XS-Loader and hands each model to one shared XsdHandler, which
 * walks every top-level element declaration down through complex types, model groups and
 * particles. For each simple type that carries an enumeration or inclusive bounds, it builds the
 * expected value list and compares it, row by row, with the first column of the CSV named after
 * the type. Progress goes to standard output and each mismatch to standard error. Types are
 * checked once per handler, so a type already met in the first schema is skipped in the second.
 */
package renbetix.app.wibicon.gen;

import renbetix.app.wibicon.csv.CSV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * Holds the schema walker and a command-line entry point; files are only read, and results go to
 * the console.
 */
final class CheckLookups
{
   /**
    * Walks a schema model depth first; its two fields are state shared by every processModel call
    * on the same instance.
    */
   static class XsdHandler
   {
      /**
       * Element declarations on the current descent path, pushed on entry and popped on exit, so
       * it is empty again after each top-level element.
       */
      private final Stack _stack = new Stack();
      /**
       * Names of simple types, or of the owning element for anonymous types, that were already
       * taken up; this keeps a lookup from being checked twice, also across schemas.
       */
      private final List<String> _processedTypes = new ArrayList<>();

      public XsdHandler()
      {
      }

      public void processModel(XSModel model)
      {
         if(model == null)
            return;

         // Only global element declarations start the walk, so a simple type used by no reachable
         // element, or only by attributes, is never checked.
         processElementDeclarations(model.getComponents(XSConstants.ELEMENT_DECLARATION));
      }

      private void processElementDeclarations(XSNamedMap map)
      {
         for(int i = 0; i < map.getLength(); i++)
            processElementDeclaration((XSElementDeclaration)map.item(i), null);
      }

      private void processParticle(XSParticle particle)
      {
         // The cardinality string is computed for each particle and passed down with its term.
         processTerm(particle.getTerm(), getCardinalityString(particle));
      }

      private void processTerm(XSTerm term, String cardinality)
      {
         final int type = term.getType();
         if(type == XSConstants.MODEL_GROUP)
            processModelGroup((XSModelGroup)term, cardinality);
         else if(type == XSConstants.ELEMENT_DECLARATION)
            processElementDeclaration((XSElementDeclaration)term, cardinality);
         else if(type == XSConstants.WILDCARD)
            processElementWildcard((XSWildcard)term, cardinality);
      }

      private void processElementWildcard(XSWildcard wildcard, String cardinality)
      {
         // nothing to do
      }

      private void processAttributeWildcard(XSWildcard wildcard)
      {
         // nothing to do
      }

      private void processModelGroup(XSModelGroup modelGroup, String cardinality)
      {
         final short compositor = modelGroup.getCompositor();
         processParticles(modelGroup.getParticles());
      }

      private void processParticles(XSObjectList particles)
      {
         for(int i = 0; i < particles.getLength(); i++)
            processParticle((XSParticle)particles.item(i));
      }

      private void processAttributeUse(XSAttributeUse attributeUse)
      {

         final XSAttributeDeclaration attr = attributeUse
               .getAttrDeclaration();
         // *not* handling this here
      }

      private void processElementDeclaration(XSElementDeclaration elementDeclaration, String cardinality)
      {       
         // An element already on the current path contains itself; its content was walked there.
         if(_stack.contains(elementDeclaration))
            return;
         XSTypeDefinition typeDefinition = elementDeclaration.getTypeDefinition();
         // Pushed before descending so that a nested occurrence of this declaration stops at the
         // check above; it is popped only after the identity constraints are visited.
         _stack.push(elementDeclaration);
         
         // string lookups only possible for simple types.
         if(typeDefinition.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE)
            processComplexTypeDefinition((XSComplexTypeDefinition)typeDefinition);
         else if(typeDefinition.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE)
            processSimpleTypeDefinition((XSSimpleTypeDefinition)typeDefinition, elementDeclaration);
         
         processIdentityConstraints(elementDeclaration.getIdentityConstraints());

         _stack.pop();
      }

      
      private void processComplexTypeDefinition(XSComplexTypeDefinition complexTypeDefinition)
      {
         final XSParticle particle = complexTypeDefinition.getParticle();
         // Complex types with simple or empty content have no particle, so there is no element
         // content to walk.
         if(particle != null)
            processParticle(particle);
      }

      /**
       * Checks one simple type against its lookup file; every early return leaves the CSV unread.
       */
      private void processSimpleTypeDefinition(XSSimpleTypeDefinition simpleTypeDefinition, XSElementDeclaration elementDeclaration)
      {
         
         StringList sl = simpleTypeDefinition.getLexicalEnumeration();
         XSObjectList facets = simpleTypeDefinition.getFacets();
         String minIncl = null;
         String maxIncl = null;
         // Only the inclusive bounds are collected; exclusive bounds and other facets are ignored,
         // and a later facet of the same kind overwrites an earlier one.
         for(int i=0; i<facets.getLength(); i++)
         {
            XSFacet facet = (XSFacet)facets.item(i);
            switch(facet.getFacetKind())
            {
               case XSSimpleTypeDefinition.FACET_MAXINCLUSIVE:
                  maxIncl = facet.getLexicalFacetValue();
                  break;
               case XSSimpleTypeDefinition.FACET_MININCLUSIVE:
                  minIncl = facet.getLexicalFacetValue();
                  break;
            }
         }
         // A type with neither an enumeration nor any inclusive bound has no value list, so it is
         // skipped before being recorded as processed.
         if(sl.getLength() == 0)
         {
            if(minIncl == null && maxIncl == null)
            {
               return;
            }
         }
         
         String name = simpleTypeDefinition.getName();
         // Anonymous simple types have no name, so the enclosing element's name picks the lookup
         // file instead.
         if(name == null)
         {
            name = elementDeclaration.getName();
         }
         if(_processedTypes.contains(name))
            return;
         // The name is recorded before the file check, so a type without a lookup file is also
         // never looked at again by this handler.
         _processedTypes.add(name);

         
         // Relative path, resolved against the working directory, so lookups are found only when
         // the program starts in the directory that contains src.
         File f = new File("src/main/non-packaged-resources/definitions/lookups/" +name+ ".csv");
         if(!f.exists())
         {
            return;
         }
         
         System.out.println("checking type="+name+"...");
         
         // This type is excluded from the comparison by name, after the "checking" line is
         // printed.
         if(name.equals("isced3")) {
            System.out.println("ignored!");
            return;
         }

         List<String> enumeration = new ArrayList<String>();
         // An enumeration takes precedence; the bounds are used only when no enumeration exists.
         if(sl.getLength() > 0)
         {
            for(int x=0; x<sl.getLength(); x++)
            {
               enumeration.add(sl.item(x));
            }
            
         }
         else
         {
            // Both bounds are needed to build a range; a type with only minInclusive 1, for
            // example, is reported as "invalid range: 1-null".
            if(minIncl == null || maxIncl == null)
            {
               System.err.println("invalid range: "+minIncl+"-"+maxIncl);
               return;
            }
            try
            {
               // For minInclusive 1 and maxInclusive 3 the loop yields "1", "2", "3"; a
               // non-integer bound such as "1.5" ends in the NumberFormatException branch.
               int min = Integer.parseInt(minIncl);
               int max = Integer.parseInt(maxIncl);
               while(min <= max)
               {
                  enumeration.add(String.valueOf(min++));
               }
            }
            catch(NumberFormatException ex)
            {
               System.err.println("not a number: "+minIncl+"-"+maxIncl);
               return;
            }
            
         }
         
         try
         {
            // Semicolon-delimited, with the NUL character given as the quote character; only
            // column 0 of each row is compared.
            CSV csv = CSV.read(f, ';', '\0');
            // Loops to the longer of the two lists so that surplus entries on either side are
            // reported.
            int maxRows = csv.getRowCount()<enumeration.size() ? enumeration.size() : csv.getRowCount();
            for(int row=0; row<maxRows; row++)
            {
               // Example: expected "1","2","3" and CSV rows "1","3" give maxRows 3; row 0 matches,
               // row 1 prints "3 <> 2", and row 2 prints that value '3' is not found in the csv.
               // Comparison is by position, so one missing row turns every later row into a
               // mismatch.
               if(csv.getRowCount() < row+1)
                  System.err.println("value '"+enumeration.get(row)+"' not found in csv");
               else if(enumeration.size() < row+1)
                  System.err.println("value '"+csv.getValueAt(row, 0)+"' not found in enum");
               else if(!csv.getValueAt(row, 0).equals(enumeration.get(row)))
               {
                  System.err.println(csv.getValueAt(row, 0)+" <> "+enumeration.get(row));
               }
            }

         }
         catch(IOException ex)
         {
            // A read failure is printed and ends only this type's check; the walk goes on with the
            // next element.
            System.err.println(ex);
         }
      }

      private void processAttributeUses(XSObjectList attributeUses)
      {
         for(int i = 0; i < attributeUses.getLength(); i++)
            processAttributeUse((XSAttributeUse)attributeUses.item(i));
      }

      private void processIdentityConstraints(XSNamedMap identityConstraints)
      {
         for(int i = 0; i < identityConstraints.getLength(); i++)
            processIdentityConstraintDefinition((XSIDCDefinition)identityConstraints
                  .item(i));
      }

      private void processIdentityConstraintDefinition(XSIDCDefinition identityConstraintDefinition)
      {
         final short category = identityConstraintDefinition.getCategory();
         final StringList fieldStrings = identityConstraintDefinition.getFieldStrs();
         for(int i = 0; i < fieldStrings.getLength(); i++){
         }
      }

      private String getConstraintString(XSAttributeUse attributeUse)
      {
         if(attributeUse.getConstraintType() == XSConstants.VC_DEFAULT)
            return "default: " + attributeUse.getConstraintValue();
         else if(attributeUse.getConstraintType() == XSConstants.VC_FIXED)
            return "fixed: " + attributeUse.getConstraintValue();
         else
            return null;
      }

      /**
       * Named types give "type: " plus their name, anonymous simple types their base type's name,
       * and anonymous complex types null.
       */
      private String getTypeString(XSTypeDefinition typeDefinition)
      {
         if(typeDefinition.getAnonymous())
         {
            if(typeDefinition.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE)
               return "base: "
                     + typeDefinition.getBaseType()
                           .getName();
            else
               // anonymous complex types??
               return null;
         }
         else
            return "type: " + typeDefinition.getName();
      }

      private String getSubstitutionString(XSElementDeclaration elementDeclaration)
      {
         final XSElementDeclaration substitution = elementDeclaration
               .getSubstitutionGroupAffiliation();
         if(substitution != null)
            return substitution.getName();
         return null;
      }

      /**
       * Describes a wildcard's namespace constraint; null entries stand for the absent namespace
       * and print once as [absent], however many occur.
       */
      private String getNamespaceString(XSWildcard wildcard)
      {
         if(wildcard.getConstraintType() == XSWildcard.NSCONSTRAINT_ANY)
            return "any NS";
         final StringBuilder namespace = new StringBuilder();
         if(wildcard.getConstraintType() == XSWildcard.NSCONSTRAINT_NOT)
            namespace.append("not NS: ");
         else
            namespace.append("NS: ");
         final StringList constraintList = wildcard.getNsConstraintList();
         boolean absent = false;
         for(int i = 0; i < constraintList.getLength(); i++)
            if(constraintList.item(i) == null)
            {
               if(!absent)
               {
                  namespace.append("[absent] ");
                  absent = true;
               }
            }
            else
               namespace.append(constraintList.item(i)).append(' ');
         return namespace.toString();
      }

      /**
       * Renders occurrence bounds: minOccurs 0 unbounded gives "0..∞", exactly once gives null,
       * and minOccurs 0 with maxOccurs 5 gives "0..5".
       */
      private String getCardinalityString(XSParticle particle)
      {
         final int minOccurs = particle.getMinOccurs();
         final int maxOccurs = particle.getMaxOccurs();
         if(particle.getMaxOccursUnbounded())
            return minOccurs + "..\u221e";
         else if(minOccurs == 1 && maxOccurs == 1)
            return null;
         else
            return minOccurs + ".." + maxOccurs;
      }
   }

   public static void main(String[] args) throws Exception
   {
      try
      {
         // Makes the DOM registry load the Xerces source, which supplies the XS-Loader
         // implementation requested next.
         System.setProperty(DOMImplementationRegistry.PROPERTY,"org.apache.xerces.dom.DOMXSImplementationSourceImpl");
         DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
         XSImplementation impl =(XSImplementation)registry.getDOMImplementation("XS-Loader");
         //create XS Loader instance
         XSLoader schemaLoader = impl.createXSLoader(null);
         //obtain the configuration object
         DOMConfiguration config = schemaLoader.getConfig();
         //enable validation
         config.setParameter("validate", Boolean.TRUE);
         
         
         // One handler serves both schemas, so its processed-type list carries over from the first
         // load to the second.
         XsdHandler handler = new XsdHandler();

         System.out.println("\nWiBi");
         XSModel model = schemaLoader.loadURI("src/main/non-packaged-resources/definitions/wbv2025-176-1.xsd");
         // processModel returns at once for a null model.
         handler.processModel(model);

         System.out.println("\nBiDok");
         model = schemaLoader.loadURI("src/main/non-packaged-resources/definitions/bidokvuni2019-216-2.xsd");
         handler.processModel(model);

      }
      catch(ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ex)
      {
         // Only these cast and reflection failures are caught; any other exception leaves main.
         ex.printStackTrace();
      }
   }
}
