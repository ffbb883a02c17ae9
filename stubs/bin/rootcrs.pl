#!/bin/sh
# Stand-in for the GI home's root scripts, rootcrs.pl for a cluster stack and roothas.pl (a link
# to this file) for a single-node stack: -prepatch stops the stack, -postpatch starts it again
# unless -norestart is given. The stack's type and state are kept in <GI home>/stack.type and
# <GI home>/stack.state. A file reboot.required in the GI home makes the next -prepatch ask for a
# reboot, once.
home=$(cd "$(dirname "$0")/../.." && pwd)
script=$(basename "$0")
type=$(cat "$home/stack.type")
case $script:$type in
  rootcrs.pl:crs|roothas.pl:siha) ;;
  *) echo "$script cannot patch a stack of type $type." >&2; exit 1 ;;
esac
action= norestart=
for arg; do
  case $arg in
    -prepatch|-postpatch) action=$arg ;;
    -norestart) norestart=1 ;;
    -nonrolling) ;;
    *) echo "Unknown option $arg" >&2; exit 1 ;;
  esac
done
case $action in
  -prepatch)
    echo down > "$home/stack.state"
    echo "The Oracle stack on \"$home\" is stopped."
    if [ -f "$home/reboot.required" ]; then
      rm -f "$home/reboot.required"
      echo "CLSRSC-400: A system reboot is required to continue installing."
      exit 1
    fi ;;
  -postpatch)
    if [ -z "$norestart" ]; then
      echo up > "$home/stack.state"
      echo "The Oracle stack on \"$home\" is running."
    fi ;;
  *) echo "Give -prepatch or -postpatch." >&2; exit 1 ;;
esac
