#!/bin/sh
# Lays out the homes that the stand-ins of stubs/bin act on: a GI home DIR/grid (a cluster stack,
# or a single-node stack with "siha") and a database home DIR/db with one running database, orcl.
# Each has an oraInst.loc and an empty patch list. Prints the two paths.
# Usage: homes.sh DIR [siha]
set -e
[ -n "$1" ] || { echo "Usage: $0 DIR [siha]" >&2; exit 1; }
bin=$(cd "$(dirname "$0")/bin" && pwd)
mkdir -p "$1/grid/bin" "$1/grid/crs/install" "$1/db/bin" "$1/db/dbs/orcl"
dir=$(cd "$1" && pwd)
for home in "$dir/grid" "$dir/db"; do
  printf 'inventory_loc=%s\ninst_group=%s\n' "$dir/oraInventory" "$(id -gn)" > "$home/oraInst.loc"
  : > "$home/patches"
  ln -sf "$bin/patchtool" "$bin/srvctl" "$home/bin/"
done
ln -sf "$bin/crsctl" "$dir/grid/bin/"
ln -sf "$bin/rootcrs.pl" "$dir/grid/crs/install/rootcrs.pl"
ln -sf "$bin/rootcrs.pl" "$dir/grid/crs/install/roothas.pl"
ln -sf "$bin/datapatch" "$dir/db/bin/"
if [ "$2" = siha ]; then echo siha; else echo crs; fi > "$dir/grid/stack.type"
echo up > "$dir/grid/stack.state"
echo running > "$dir/db/dbs/orcl/state"
echo "$dir/grid"
echo "$dir/db"
