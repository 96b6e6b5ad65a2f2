-- Stand-in for the package catalog of EDB Postgres Advanced Server: a table of package sources
-- and the two catalog functions that give a package's specification and body by its oid.
-- Loaded by stubs/postgres.sh at every start, so every statement may run again.
SET client_min_messages = warning;
CREATE SEQUENCE IF NOT EXISTS public.edb_package_oid_seq;
CREATE TABLE IF NOT EXISTS public.edb_package (
    oid oid PRIMARY KEY DEFAULT nextval('public.edb_package_oid_seq')::oid,
    pkgnamespace text NOT NULL,
    pkgname text NOT NULL,
    pkgheadsrc text NOT NULL,
    pkgbodysrc text
);
GRANT SELECT, INSERT, UPDATE, DELETE ON public.edb_package TO PUBLIC;
GRANT USAGE ON SEQUENCE public.edb_package_oid_seq TO PUBLIC;

CREATE OR REPLACE FUNCTION pg_catalog.edb_get_packageheaddef(oid) RETURNS text
LANGUAGE sql STABLE AS $$
    SELECT 'CREATE OR REPLACE PACKAGE ' || quote_ident(pkgnamespace) || '.' || quote_ident(pkgname) || E'\nIS\n'
        || pkgheadsrc || E'\nEND ' || quote_ident(pkgname) || ';'
    FROM public.edb_package WHERE oid = $1
$$;

CREATE OR REPLACE FUNCTION pg_catalog.edb_get_packagebodydef(oid) RETURNS text
LANGUAGE sql STABLE AS $$
    SELECT 'CREATE OR REPLACE PACKAGE BODY ' || quote_ident(pkgnamespace) || '.' || quote_ident(pkgname) || E'\nIS\n'
        || pkgbodysrc || E'\nEND ' || quote_ident(pkgname) || ';'
    FROM public.edb_package WHERE oid = $1
$$;
